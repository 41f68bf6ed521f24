/*
 * Declares the settings the monitor reads: an API key, an endpoint, and three grouped views of
 * list, flag and numeric values.
 */
package app.monitor;

public interface Config {
    String getApiKey();

    String getEndpoint();

    ListSettings getListSettings();

    FlagSettings getFlagSettings();

    NumericSettings getNumericSettings();

    public interface ListSettings {
        String[] getAllowedHosts();

        String[] getBlockedPackages();

        String[] getTrackedEvents();
    }
    public interface FlagSettings {

        boolean isDebugEnabled();

        String getRegion();

        String getPrivacyMode();

        boolean isOptedOut();
    }
    /**
     * Every getter returns a boxed Integer, so a value may be null and callers must check before
     * unboxing; AppExitHandler hands this group out through getSettings.
     */
    public interface NumericSettings {
        Integer getBatchSize();

        Integer getFlushIntervalSec();

        Integer getMaxBreadcrumbs();

        Integer getLogLevel();

        Integer getMaxEventBytes();

        Integer getSessionTimeoutSec();

        Integer getRetryLimit();

        Integer getTimeoutMs();

        Integer getSamplePercent();

        Integer getRetryDelayMs();

        Integer getMaxQueueSize();

        Integer getApiLevel();
    }
}
