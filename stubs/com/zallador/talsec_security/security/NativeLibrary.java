// Stand-in for the native security library behind Natives' external functions (a device part that
// can't be had here; nothing calls System.loadLibrary). Natives.a hands the callers this object
// under the names they call (q getNativeArray, n checkApks, u getNativeCheckK, l checkAppHashes,
// p checkAllowedPackages, r checkAllowedStores, o sendRequest; m, v, t, s the boolean probes).
// Every answer is the one for a clean device: no probe hits, nothing is found, nothing is sent.
package com.zallador.talsec_security.security;

import android.content.Context;
import android.util.Pair;

import java.security.cert.X509Certificate;

public final class NativeLibrary {

    /** Root probe: not rooted. */
    public boolean m() {
        return false;
    }

    /** Debugger probe: none attached. */
    public boolean v() {
        return false;
    }

    /** Hook probe: no hook. */
    public boolean t() {
        return false;
    }

    /** Hooking framework probe: none present. */
    public boolean s() {
        return false;
    }

    /** The library's list of root-app packages to look for: none. */
    public String[] q() {
        return new String[0];
    }

    /** Looks into the given APKs: nothing found. */
    public boolean n(String[] apks) {
        return false;
    }

    /** Threat count: no threat (any value other than 142 to 144). */
    public int u() {
        return 0;
    }

    /** Signing check against the given hashes: an empty finding and no certificate. */
    public Pair<String, X509Certificate> l(Context context, String[] appHashes) {
        return new Pair<>("", null);
    }

    /** Allowed-package check: an empty finding. */
    public String p(Context context, String[] allowedPkgNames) {
        return "";
    }

    /** Allowed-store check: an empty finding. */
    public String r(Context context, String[] allowedStores) {
        return "";
    }

    /** Protects and sends a report: nothing leaves the device, the answer is empty. */
    public byte[] o(String data, String endpointUrl, String apiKey, String dir) {
        return new byte[0];
    }
}
