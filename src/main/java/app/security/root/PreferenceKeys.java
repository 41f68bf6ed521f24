package app.security.root;

/**
 * What the root check looks for: names of su-type binaries (primary), command prefixes that find a
 * binary (secondary), files left by root tools (tertiary), directories binaries are looked for in,
 * each ending with a separator (quaternary), system paths that must not be writable (quinary),
 * root-management packages and processes (senary), and hooking tools (septenary).
 */
public final class PreferenceKeys {

    public static final String[] primaryKeys = {
            "su", "busybox", "magisk"
    };

    public static final String[] secondaryKeys = {
            "which", "/system/bin/which", "/system/xbin/which"
    };

    public static final String[] tertiaryKeys = {
            "/system/app/Superuser.apk", "/system/etc/init.d/99SuperSUDaemon", "/system/xbin/daemonsu",
            "/system/bin/.ext/.su", "/dev/com.koushikdutta.superuser.daemon/", "/sbin/.magisk",
            "/data/adb/magisk", "/cache/.disable_magisk"
    };

    public static final String[] quaternaryKeys = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/", "/system/bin/",
            "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/usr/we-need-root/",
            "/system/xbin/", "/cache/", "/data/", "/dev/"
    };

    public static final String[] quinaryKeys = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/product/bin"
    };

    public static final String[] senaryKeys = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global", "com.alephzain.framaroot"
    };

    public static final String[] septenaryKeys = {
            "de.robv.android.xposed.installer", "org.lsposed.manager", "io.va.exposed", "com.saurik.substrate",
            "frida-server", "frida-agent", "re.frida.server"
    };

    private PreferenceKeys() {
    }
}
