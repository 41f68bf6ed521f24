package app.monitor;

import android.content.Context;

/**
 * The checks' settings for this app. The app configures no report endpoint, key, lists or region,
 * so those are empty; a finding is answered with status 1 (broadcast the threat, keep running).
 */
public final class SecurityConfig implements Config, Config.ListSettings, Config.FlagSettings, Config.NumericSettings {

    /** Status code for a finding: broadcast it to the ThreatListener. */
    public static final int REACTION_BROADCAST = 1;

    private static volatile SecurityConfig instance;

    private SecurityConfig() {
    }

    public static SecurityConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (SecurityConfig.class) {
                if (instance == null) {
                    instance = new SecurityConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public String getApiKey() {
        return null;
    }

    @Override
    public String getEndpoint() {
        return null;
    }

    @Override
    public ListSettings getListSettings() {
        return this;
    }

    @Override
    public FlagSettings getFlagSettings() {
        return this;
    }

    @Override
    public NumericSettings getNumericSettings() {
        return this;
    }

    @Override
    public String[] getAllowedHosts() {
        return new String[0];
    }

    @Override
    public String[] getBlockedPackages() {
        return new String[0];
    }

    @Override
    public String[] getTrackedEvents() {
        return new String[0];
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public String getPrivacyMode() {
        return null;
    }

    @Override
    public boolean isOptedOut() {
        return false;
    }

    @Override
    public Integer getBatchSize() {
        return null;
    }

    @Override
    public Integer getFlushIntervalSec() {
        return null;
    }

    @Override
    public Integer getMaxBreadcrumbs() {
        return null;
    }

    /** The status code every check reports a finding with. */
    @Override
    public Integer getLogLevel() {
        return REACTION_BROADCAST;
    }

    @Override
    public Integer getMaxEventBytes() {
        return null;
    }

    @Override
    public Integer getSessionTimeoutSec() {
        return null;
    }

    @Override
    public Integer getRetryLimit() {
        return null;
    }

    @Override
    public Integer getTimeoutMs() {
        return null;
    }

    @Override
    public Integer getSamplePercent() {
        return null;
    }

    @Override
    public Integer getRetryDelayMs() {
        return null;
    }

    @Override
    public Integer getMaxQueueSize() {
        return null;
    }

    /** Level of the root check; only 2 and 3 add the plain command probe. */
    @Override
    public Integer getApiLevel() {
        return null;
    }
}
