/*
 * Runs a set of device-integrity checks once at initialization and folds their results into three
 * flags that are handed to the base class. Each check inspects one source: build tags, shell
 * command output, file presence or writability, the executable search path, running processes,
 * recent usage stats, installed packages, or results from TrustChecks. On its first hit a check
 * sends a named finding through report or reportDetail and returns true. Path, package and process
 * lists come from PreferenceKeys arrays, and the literals are decoded by TextDecoder at each call
 * rather than held in fields.
 */
package app.security.root;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.payload.ReportSender;

import app.di.FlagBuffer;

import app.monitor.ReportListener;

import app.monitor.ExecutionResult;

import app.textcodec.TextDecoder;

import app.shell.ShellExec;

import keystore.util.AliasMatcher;

/**
 * Both final fields are set once in the constructor and read by every check that builds a report
 * detail or gates on the platform level.
 */
public class RootDetector extends BasePreferenceHandler {

    /**
     * Boxed so it can be null when settings give no level; runAllChecks tests for null before
     * comparing so unboxing cannot throw.
     */
    public final Integer apiLevel;
    /**
     * When false, package and process names are replaced in reports by one fixed decoded
     * placeholder, so device-specific names are left out.
     */
    public final boolean includeDetails;

    public RootDetector(ReportSender reporter, FlagBuffer flags, ReportListener listener) {
        super(reporter, flags, listener);
        // Runs after super so the base class holds the same reporter, flags and listener these two
        // reads come from.
        apiLevel = listener.getSettings().getApiLevel();
        includeDetails = reporter.isEnabled();
    }

    @Override
    public void initialize(Context context) {
        // Detection runs synchronously inside initialize, so initialization does not return until
        // every check has finished.
        runDetection(context);
    }

    public void runDetection(Context context) {
        PackageManager pm = context.getPackageManager();

        // The checks run inside measure, and applyConfig is called only after they all return, so
        // the config always sees the complete result.
        ExecutionResult result = measure(() -> runAllChecks(context, pm));

        super.applyConfig(result);
    }

    private ExecutionResult runAllChecks(Context context, PackageManager pm) {
        // Bitwise | rather than || evaluates every operand, so each check runs and reports even
        // after an earlier one has already hit; with || later findings would never be sent.
        boolean ok = false | checkBuildTags() | checkRootApps(context) |

                checkPropertyEquals(TextDecoder.decode("2BFCEBFA56A3D3A716"), TextDecoder.decode(TextDecoder.prepare("69"))) |
                checkKnownFiles() | checkKnownDirectories() | checkPathForBinary();

        // The null test comes first because comparing a null Integer with an int would throw when
        // unboxing; the extra command probe runs only for levels 2 and 3.
        if (apiLevel != null && (apiLevel == 2 || apiLevel == 3)) {
            ok |= reportIfDetected(TextDecoder.decode(TextDecoder.prepare("2AE6")));
        }
        ok |= checkRequiredFile() | checkWritablePaths();
        // Hook-related checks go into their own flag so the config can tell them apart from plain
        // root findings.
        boolean hooked = checkExecutableRoot() | checkPrefixedCommand(TextDecoder.decode(TextDecoder.prepare("2AE6"))) |
                checkRootFiles();

        boolean extra = false;

        // Both gated blocks use the same aliasMatches test, so the extended checks run either
        // together or not at all.
        if (AliasMatcher.aliasMatches("3BF2B6E050", TextDecoder.decode(TextDecoder.prepare("3FE6A9E5")))) {
            extra |= checkFileInDirs(TextDecoder.decode(TextDecoder.prepare("3BE6B6F051AFDE"))) |
                    reportIfDetected(TextDecoder.decode(TextDecoder.prepare("3BE6B6F051AFDE"))) |
                    checkPrefixedCommand(TextDecoder.decode(TextDecoder.prepare("3BE6B6F051AFDE"))) |
                    checkPropertyFlag();
        }
        // These calls pass false and search the senary lists with report; the gated block below
        // repeats them with true against the septenary lists.
        ok |= checkRunningProcesses(context, false) |
                checkSystemPropertyValues(false) | checkPackagesPresent(pm, false)|
                checkRecentUsageStats(context, false);

        if (AliasMatcher.aliasMatches("3BF2B6E050", TextDecoder.decode(TextDecoder.prepare("3FE6A9E5")))) {
            // Keeping extra inside the chain preserves hits from the first gated block while |
            // still runs every remaining check.
            extra = checkRunningProcesses(context, true) | extra |
                    checkSystemPropertyValues(true)
                    | checkPackagesPresent(pm, true) | checkThreatCount() |
                    checkAppFootprint(pm);
        }
        // Each flag is negated, so true in the result means no finding in that group; for example,
        // if only checkBuildTags hits, ok is true and the others false, giving
        // ExecutionResult(false, true, true).
        return new ExecutionResult(!ok, !hooked, !extra);
    }

    /**
     * The count comes from TrustChecks; 144 sends two detail reports, 143 and 142 send one each,
     * and any other value returns false with no report.
     */
    public final boolean checkThreatCount() {
        int threat = TrustChecks.getThreatCount();
        switch (threat) {
            case 144:
                reportDetail(TextDecoder.decode("31F2B6C452A7CFA618C35618DAF8686C4A7B31"), TextDecoder.decode(TextDecoder.prepare("2DE1B0EC")));
                reportDetail(TextDecoder.decode(TextDecoder.prepare("30E096FC7CAEF6B407E6")), TextDecoder.decode(TextDecoder.prepare("2DE1B0EC")));
                return true;
            case 143:
                reportDetail(TextDecoder.decode("31F2B6C452A7CFA618C35618DAF8686C4A7B31"), TextDecoder.decode(TextDecoder.prepare("2DE1B0EC")));
                return true;
            case 142:
                reportDetail(TextDecoder.decode("30E096FC7CAEF6B407E6"), TextDecoder.decode(TextDecoder.prepare("2DE1B0EC")));
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses || so evaluation stops at the first property whose shell output matches; only that
     * property is reported, through checkPropertyEquals.
     */
    public final boolean checkRootFiles() {
        return (
                checkPropertyEquals(TextDecoder.decode("30FDACFD1DB3D0B65DE3580ADDFF53524E7531"), TextDecoder.decode(TextDecoder.prepare("2AE7AAF943A5C2"))) ||
                        checkPropertyEquals(TextDecoder.decode(TextDecoder.prepare("30FDACFD1DB3D0B65DE3580ADDFF53524E75318F")), TextDecoder.decode(TextDecoder.prepare("2AE7AAF943A5C2"))) ||
                        checkPropertyEquals(TextDecoder.decode(TextDecoder.prepare("30FDACFD1DB3D0B65DE3580ADDFF53524D76309DF51682")), TextDecoder.decode(TextDecoder.prepare("2AE7AAF943A5C2"))) ||
                        checkPropertyEquals(TextDecoder.decode(TextDecoder.prepare("29F6B7FA5AB3D2FB1EEF5E04C7E71665577727")), TextDecoder.decode(TextDecoder.prepare("68")))
        );
    }


    public final boolean checkPropertyEquals(String property, String expectedValue) {
        // The command is a decoded prefix followed directly by the property name; null output
        // counts as no match.
        String value = ShellExec.execQuietly(TextDecoder.decode("3EF6B1F941AFD6F5") + property);
        // Exact equals, so output carrying extra characters, such as surrounding whitespace, does
        // not match the expected value.
        final boolean result = value != null && value.equals(expectedValue);
        if (result) {
            // The detail is the property and the expected value joined by a decoded separator.
            report(TextDecoder.decode(TextDecoder.prepare("30E096F040B4C3B823FC561DD1FE4C747B62378AF02188")),
                    property + TextDecoder.decode(TextDecoder.prepare("79A9E5")) + expectedValue);
        }
        return result;
    }


    public final boolean checkExecutableRoot() {
        boolean hit = false;

        // The result comes only from TrustChecks; this method just adds the report.
        hit |= TrustChecks.isHookFrameworkPresent();
        if (hit){
            report(TextDecoder.decode("2BFCAAFD7DA1D2BC05EB"), TextDecoder.decode(TextDecoder.prepare("2DE1B0EC")));
            return true;
        }

        return false;
    }

    public final boolean checkAppFootprint(PackageManager pm) {
        // Lists every activity that resolves the decoded intent action, with MATCH_ALL so no
        // filter flag narrows the results, then checks each owning package against a fixed
        // profile.
        Intent intent = new Intent(TextDecoder.decode("38FDA1FB5CA9C2FB1AE04D08DAF8166C5D672B84F25BAA3DB300"));
        List<ResolveInfo> resolveInfoList =
                pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);

        if (resolveInfoList == null){
            return false;
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {
            try {
                // Permissions and all four component types are requested because the profile below
                // tests each of them.
                PackageInfo packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_PERMISSIONS |
                        PackageManager.GET_RECEIVERS |
                        PackageManager.GET_PROVIDERS | PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_SERVICES);
                if (packageInfo == null){
                    continue;
                }
                ApplicationInfo info = packageInfo.applicationInfo;
                if (info == null){
                    continue;
                }
                String sourceDir = info.sourceDir;
                File source = new File(sourceDir);
                long totalSize = source.length();
                // Integer division truncates, so 41,983 bytes gives 40 KiB and still falls in the
                // lower range.
                long sizeKb = totalSize / 1024;
                // Only non-system apps whose APK size falls in one of the two KiB ranges
                if (!((sizeKb >= 20L && sizeKb <= 40L) || (sizeKb >= 9*1024L  && sizeKb <= 20*1024L)) || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
                    continue;
                }
                ActivityInfo[] activities = packageInfo.activities;
                if (activities == null){
                    continue;
                }
                ServiceInfo[] services= packageInfo.services;
                if (services == null){
                    continue;
                }
                ActivityInfo[] receivers = packageInfo.receivers;
                if (receivers == null){
                    continue;
                }
                ProviderInfo[] providers = packageInfo.providers;
                if (providers == null){
                    continue;
                }
                // The package must declare exactly two activities, two services, one receiver and
                // one provider; any other count skips it.
                if (activities.length != 2 || services.length != 2 || receivers.length != 1 || providers.length != 1){
                    continue;
                }
                Set<String> requiredPermissions = new HashSet<>(Arrays.asList(new String[]{
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CA2D221A22EB40B4A")),
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CADD327A23BA8014B031986E1BF0BC58CCA76")),
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CBECF30B83EB3015308098BFBB9")),
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CBAC930B525A50F52010289F3B912D282CC60")),
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CAADF36A22FA9115008098EFDA812CC96DD7294E3")),
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CA3D531A223B5185B1F1198EBA50EDA8BCD7C97F5")),
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CBECF30B83AB30059080F89E0B317C7")),
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CBECC31A628BF114E0C1E92F3BD1CC09ADE7A94EE9A26DA6638E7C96A527F5016A2D33B")),
                        TextDecoder.decode(TextDecoder.prepare("38FDA1FB5CA9C2FB03EB4B00DDFF4B64517D6CB9D924B239A91A4104138AE6BB15DF9AD97283ED9434CB6A"))
                }));
                String[] requestedPermissions = packageInfo.requestedPermissions;
                // Fewer requested entries than the nine required means the set cannot be
                // contained, so that test rejects the package before the HashSet is built.
                if (requestedPermissions == null || requestedPermissions.length < requiredPermissions.size()
                        || !new HashSet<>(Arrays.asList(packageInfo.requestedPermissions)).containsAll(requiredPermissions)){
                    continue;
                }
                String packageName = packageInfo.packageName;
                // This is the ApplicationInfo name field, which string concatenation renders as
                // "null" when unset.
                String label = packageInfo.applicationInfo.name;
                String detail = packageName + TextDecoder.decode(TextDecoder.prepare("79")) + label;
                reportDetail(TextDecoder.decode(TextDecoder.prepare("31F2B6C452A7CFA618DD4D18D6")), detail);
                // Returns on the first package matching the whole profile, so at most one is
                // reported per call.
                return true;
            } catch (Exception ignored) {
                continue;
            }
        }
        return false;
    }

    public final boolean checkRequiredFile() {
        // Inverted test: true and a report mean the file at the decoded path is absent.
        boolean result = !new File(TextDecoder.decode("76F6B1EA1CB3C3B606FC5019CDA357795F702799E806C906933E")).exists();
        if (result) {
            report(TextDecoder.decode(TextDecoder.prepare("30E08AFD5283C3A707E75F04D7ED4C68737A3198F51B80")), TextDecoder.decode(TextDecoder.prepare("76F6B1EA1CB3C3B606FC5019CDA357795F702799E806C906933E")));
        }
        return result;
    }

    public final boolean isCommandAvailable(String command) {
        try {
            // Any non-null output counts as available, whatever its content; a thrown exception is
            // mapped to false.
            return ShellExec.exec(command) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean reportIfDetected(String command) {
        final boolean detected = isCommandAvailable(command);
        if (detected) {
            // The detail is the command string itself.
            report(TextDecoder.decode("3AF2ABCC4BA5C5A007EB7A02D9E159635A"), command);
        }
        return detected;
    }

    public final boolean checkPrefixedCommand(String command) {
        // Each prefix is joined to the command with a decoded separator and run in turn; the first
        // that yields output is reported, and an empty key array gives false.
        for (String prefix : PreferenceKeys.secondaryKeys) {
            if (ShellExec.execQuietly(prefix + TextDecoder.decode("79") + command) != null) {
                report(TextDecoder.decode(TextDecoder.prepare("3AF2ABCC4BA5C5A007EB7A02D9E159635A463182F212B014932D76")),
                        prefix + TextDecoder.decode(TextDecoder.prepare("79")) + command);
                return true;
            }
        }
        return false;
    }

    public final boolean checkPropertyFlag() {
        String value = ShellExec.execQuietly(TextDecoder.decode("3EF6B1F941AFD6F501E11709D1EE4D6A59722087F9"));
        // Output is trimmed before matching, so whitespace around the value does not affect the
        // aliasMatches test.
        if (value != null && AliasMatcher.aliasMatches("68", value.trim())) {
            report(TextDecoder.decode(TextDecoder.prepare("3AFBA0EA5890D4BA03EB4B19CDC85D6F4B74258AFE1982")),
                    TextDecoder.decode(TextDecoder.prepare("2DE1B0EC")));
            return true;
        }
        return false;
    }

    public final boolean checkPackagesPresent(PackageManager pm, boolean extended) {

            if (!extended) {
                for (String pkgName : PreferenceKeys.senaryKeys) {
                    try {
                        // getApplicationInfo throws NameNotFoundException for a missing package,
                        // so reaching the next line means the package is installed.
                        pm.getApplicationInfo(pkgName, 0);
                        String detail = includeDetails ? pkgName : TextDecoder.decode("2DE1B0EC");
                        // The non-extended pass uses report and the extended pass below uses
                        // reportDetail, with the same key and the same redaction rule.
                        report(TextDecoder.decode("31F2B6DB5CAFD2BC1DE9690CD7E7596A5B600B85EF018610962B7A"), detail);
                        return true;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            }
            else {
                for (String pkgName : PreferenceKeys.septenaryKeys) {
                    try {
                        pm.getApplicationInfo(pkgName, 0);
                        String detail = includeDetails ? pkgName : TextDecoder.decode(TextDecoder.prepare("2DE1B0EC"));
                        reportDetail(TextDecoder.decode("31F2B6DB5CAFD2BC1DE9690CD7E7596A5B600B85EF018610962B7A"), detail);
                        return true;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            }

        return false;
    }

    @Override
    public boolean isEnabled() {
        // Always true, so the base class never treats this handler as turned off.
        return true;
    }

    public final boolean checkRunningProcesses(Context context, boolean extended) {
            ActivityManager am = (ActivityManager) context.getSystemService(TextDecoder.decode("38F0B1E045A9D2AC"));
            if (am == null) {
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }

            // Processes form the outer loop, so every known name is tried against one process
            // before the next process is examined.
            for (ActivityManager.RunningAppProcessInfo procInfo : processes) {
                String processName = procInfo.processName;
                if (processName == null) {
                    continue;
                }
                if (extended) {
                    for (String knownProcess : PreferenceKeys.septenaryKeys) {
                        // Substring match, so a process named with a suffix after the package,
                        // such as a sub-process, still matches.
                        if (processName.contains(knownProcess)) {
                            String detail = includeDetails ? processName : TextDecoder.decode(TextDecoder.prepare("2DE1B0EC"));
                            reportDetail(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798DD1693158C276A3410B8DC9B3EF6B7")), detail);
                            return true;
                        }
                    }
                } else {
                    for (String knownProcess : PreferenceKeys.senaryKeys) {
                        if (processName.contains(knownProcess)) {
                            String detail = includeDetails ? processName : TextDecoder.decode(TextDecoder.prepare("2DE1B0EC"));
                            report(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798DD1693158C276A3410B8DC9B3EF6B7")), detail);
                            return true;
                        }
                    }
                    // The non-extended pass also tests one decoded token beyond the senary list.
                    if (processName.contains(TextDecoder.decode(TextDecoder.prepare("34F2A2E040AB")))) {
                        String detail = includeDetails ? processName : TextDecoder.decode(TextDecoder.prepare("2DE1B0EC"));
                        report(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798DD1693158C276A3410B8DC9B3EF6B7")), detail);
                        return true;
                    }
                }
            }

        return false;
    }

    public final boolean checkKnownFiles() {

            // Returns on the first existing path, so at most one is reported.
            for (String path : PreferenceKeys.tertiaryKeys) {
                File file = new File(path);
                if (file.exists()) {
                    report(TextDecoder.decode("38E1A0CF5AACC3A623FC5C1ED1E24C"), path);
                    return true;
                }
            }

        return false;
    }

    public final boolean checkPathForBinary() {
        String pathEnv = System.getenv(TextDecoder.decode("09D291C1"));
        // The decoded variable is split on a decoded separator, and each entry is tested for a
        // decoded file name inside it.
        for (String dir : pathEnv.split(TextDecoder.decode(TextDecoder.prepare("63")))) {
            File binary = new File(dir, TextDecoder.decode(TextDecoder.prepare("2AE6")));
            if (binary.exists()) {
                // The detail is the directory where the file was found, not the full file path.
                report(TextDecoder.decode(TextDecoder.prepare("30E096FC7CAEF6B407E6")), dir);
                return true;
            }
        }

        return false;
    }

    public final boolean checkWritablePaths() {
            for (String pathName : PreferenceKeys.quinaryKeys) {
                File pathFile = new File(pathName);
                // canWrite reports whether this process may write the path; the first writable
                // entry is reported.
                if (pathFile.canWrite()) {
                    report(TextDecoder.decode("38E1A0CF5CACC2B001FD6E1FDDF8596F5276"), pathName);
                    return true;
                }
            }
        return false;
    }

    public final boolean checkBuildTags() {

        String buildTags = Build.TAGS;

        // A null tag string counts as no match; the report carries the full tag string.
        final boolean result = buildTags != null && buildTags.contains(TextDecoder.decode("2DF6B6FD1EABC3AC00"));
        if (result){
            report(TextDecoder.decode("38E1A0DD56B3D29E16F74A28DAED5A615B77"), buildTags);
        }
        return result;
    }


    public final boolean checkFileInDirs(String fileName) {
            for (String dir : PreferenceKeys.quaternaryKeys) {
                // Plain string concatenation with no separator added, so each quaternary entry
                // must end with a path separator for this to form a child path, e.g. "/a/" + "b"
                // gives "/a/b".
                File file = new File(dir + fileName);
                if (file.exists()) {
                    report(TextDecoder.decode("38E1A0CB5AAEC7A71AEB4A3DC6E94B685067"), dir + fileName);
                    return true;
                }
            }

        return false;
    }

    public final boolean checkKnownDirectories() {
        for (String name : PreferenceKeys.primaryKeys) {
            // Tries every primary name across every quaternary directory and stops at the first
            // existing file, which checkFileInDirs has already reported.
            if (checkFileInDirs(name)) {
                return true;
            }
        }
        return false;
    }

    public final boolean checkSystemPropertyValues(boolean extended) {
            String[] properties = {
                    TextDecoder.decode("29E0"),
                    TextDecoder.decode(TextDecoder.prepare("29E0E5A472")),
                    TextDecoder.decode(TextDecoder.prepare("29E0E5A456"))
            };
            for (String prop : properties) {
                // Each decoded entry is run as a command and its whole output is searched by
                // substring.
                String value = ShellExec.execQuietly(prop);
                if (value != null) {
                    if (extended) {
                        for (String knownValue : PreferenceKeys.septenaryKeys) {
                            if (value.contains(knownValue)) {
                                // With details the report names both the command and the matched
                                // value; otherwise only the command.
                                String detail = includeDetails ? prop + TextDecoder.decode(TextDecoder.prepare("79")) + knownValue : prop;
                                reportDetail(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798CC26")), detail);
                                return true;
                            }
                        }
                    } else {
                        for (String knownValue : PreferenceKeys.senaryKeys) {
                            if (value.contains(knownValue)) {
                                String detail = includeDetails ? prop + TextDecoder.decode(TextDecoder.prepare("79")) + knownValue : prop;
                                report(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798CC26")), detail);
                                return true;
                            }
                        }
                        // As in checkRunningProcesses, the non-extended pass adds one decoded
                        // token after the senary list.
                        if (value.contains(TextDecoder.decode(TextDecoder.prepare("34F2A2E040AB")))) {
                            String detail = includeDetails ? prop + TextDecoder.decode(TextDecoder.prepare("79")) + TextDecoder.decode(TextDecoder.prepare("34F2A2E040AB")) : prop;
                            report(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798CC26")), detail);
                            return true;
                        }
                    }
                }
            }

        return false;
    }

    public final boolean checkRecentUsageStats(Context context, boolean extended) {

            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(TextDecoder.decode("2CE0A4EE56B3D2B407FD"));
            if (usm == null) {
                return false;
            }

            long currentTime = System.currentTimeMillis();

            // Queries daily buckets over the last 100,000,000 ms, about 27.8 hours (100,000,000 /
            // 3,600,000), ending now.
            List<UsageStats> statsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 100000000L, currentTime);

            if (statsList == null) {
                return false;
            }

            for (UsageStats usageStats : statsList) {
                String packageName = usageStats.getPackageName();
                if (packageName == null) {
                    continue;
                }
                if (extended) {
                    for (String knownPackage : PreferenceKeys.septenaryKeys) {
                        // Substring test against the package name of each usage entry; the first
                        // hit is reported and ends the search.
                        if (packageName.contains(knownPackage)) {
                            String detail = includeDetails ? packageName : TextDecoder.decode(TextDecoder.prepare("2DE1B0EC"));
                            reportDetail(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798CF01860889037F233CBED788")), detail);
                            return true;
                        }
                    }
                } else {
                    for (String knownPackage : PreferenceKeys.senaryKeys) {
                        if (packageName.contains(knownPackage)) {
                            String detail = includeDetails ? packageName : TextDecoder.decode(TextDecoder.prepare("2DE1B0EC"));
                            report(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798CF01860889037F233CBED788")), detail);
                            return true;
                        }
                    }
                    if (packageName.contains(TextDecoder.decode(TextDecoder.prepare("34F2A2E040AB")))) {
                        String detail = includeDetails ? packageName : TextDecoder.decode(TextDecoder.prepare("2DE1B0EC"));
                        report(TextDecoder.decode(TextDecoder.prepare("30E097FC5DAECFBB14DD4C3DC6E35B684D602798CF01860889037F233CBED788")), detail);
                        return true;
                    }
                }
            }

        return false;
    }

    public final boolean checkRootApps(Context context) {
        // The returned strings are used as package names; null means nothing to check and no
        // report.
        String[] packages = TrustChecks.getAppHashes();
        if (packages == null){
            return false;
        }

        String[] files = getSourceDirs(context, packages);
        // Only APK paths of packages that resolved are passed, since getSourceDirs drops the rest.
        final boolean result = TrustChecks.checkApks(files);
        if (result){
            report(TextDecoder.decode("38E1A0C843ABD59405EF5001D5EE5468"), TextDecoder.decode(TextDecoder.prepare("37F2B1E045A5")));
        }
        return result;
    }

    /**
     * Keeps input order and omits packages that are not installed, so the result may be shorter
     * than the input or empty.
     */
    public final String[] getSourceDirs(Context context, String[] applications) {
        ArrayList<String> paths = new ArrayList<String>();
        for (String packageName : applications) {
            ApplicationInfo info = findApplicationInfo(context, packageName);
            if (info != null) {
                paths.add(info.sourceDir);
            }
        }
        String[] pathsArray = new String[paths.size()];
        paths.toArray(pathsArray);
        return pathsArray;
    }

    public final ApplicationInfo findApplicationInfo(Context context, String packageName) {
        try {

            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks for the basic ApplicationInfo, which is enough to read sourceDir.
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is turned into null so callers can skip it instead of catching.
            return null;
        }
    }

}
