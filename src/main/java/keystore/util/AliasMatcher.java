package keystore.util;

import app.textcodec.TextDecoder;

/**
 * Checks an encoded value against a plain alias.
 */
public final class AliasMatcher {

    /**
     * The first argument is hex: it is turned into bytes and decoded, then compared exactly. A
     * null alias throws.
     */
    public static boolean aliasMatches(String dataWithMask, String alias) {
        byte[] keyAlias = TextDecoder.hexToBytes(dataWithMask);
        return alias.equals(TextDecoder.decode(keyAlias));
    }

}
