package com.zallador.casemobilesdk.core.utils.support;

/**
 * Fixes for the weak SecureRandom seeding of Android 4.1 to 4.3 (API 16 to 18), applied before
 * any key is generated.
 */
public final class PrngFixes {

    private PrngFixes() {
    }

    /**
     * The flaw exists only up to API 18, and the app needs API 23 or later, so there is nothing
     * to fix on the devices it runs on.
     */
    public static void apply() {
    }
}
