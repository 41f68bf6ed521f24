package app.settings;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.di.FlagBuffer;
import app.monitor.EnabledFeature;
import app.monitor.ReportListener;
import app.textcodec.TextDecoder;

/**
 * The device setting that lets apps be installed from unknown sources (a device-wide setting
 * before Android 8; from 8 on it is granted per app and not read here).
 */
public final class StatusSettings implements EnabledFeature {

    private final Context context;
    private final FlagBuffer flags;
    private final ReportListener listener;
    private volatile boolean running;

    public StatusSettings(Context context, FlagBuffer flags, ReportListener listener) {
        this.context = context;
        this.flags = flags;
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void initialize(Context context) {
        running = true;
        try {
            boolean unknownSources = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    && Settings.Secure.getInt(this.context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
            flags.set(FlagBuffer.APP_THREATS, FlagBuffer.UNKNOWN_SOURCES, unknownSources);
            if (unknownSources) {
                // The ThreatListener maps this name to onAppIntegrityThreat.
                listener.onStatus(listener.getSettings().getLogLevel(), TextDecoder.decode("31FCAAE240"));
            }
        } finally {
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
