package app.payload;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.Config;
import timber.log.Timber;

/**
 * Builds a report from a group's events and metrics and the session state, and hands it to the
 * native library, which protects it and sends it to the configured endpoint. Nothing is sent when
 * the user opted out.
 */
public final class ReportSender {

    private final Context context;
    private final Config config;
    private final SessionRegistry registry;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "report-sender");
        thread.setDaemon(true);
        return thread;
    });

    public ReportSender(Context context, Config config, SessionRegistry registry) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.registry = registry;
    }

    public SessionRegistry getRegistry() {
        return registry;
    }

    /** Reporting is on unless the user opted out. */
    public boolean isEnabled() {
        Config.FlagSettings flags = config.getFlagSettings();
        return flags == null || !flags.isOptedOut();
    }

    /** Sends on the caller's thread; the lists are read before this returns. */
    public void sendEvent(String group, List<JsonSection> events, List<JsonSection> metrics) {
        if (!isEnabled()) {
            return;
        }
        String report;
        try {
            report = buildReport(group, events, metrics).toString();
        } catch (JSONException e) {
            Timber.e(e, "Report for %s could not be built", group);
            return;
        }
        NativeBridge.protectData(report, config.getEndpoint(), config.getApiKey(), context.getCacheDir().getAbsolutePath());
    }

    /** Sends on the sender's own thread; the caller must not change the lists afterwards. */
    public void sendEventAsync(String group, List<JsonSection> events, List<JsonSection> metrics) {
        executor.execute(() -> sendEvent(group, events, metrics));
    }

    private JSONObject buildReport(String group, List<JsonSection> events, List<JsonSection> metrics) throws JSONException {
        JSONArray eventArray = new JSONArray();
        for (JsonSection event : events) {
            eventArray.put(event.toJson());
        }
        JSONArray metricArray = new JSONArray();
        for (JsonSection metric : metrics) {
            metricArray.put(metric.toJson());
        }
        return new JSONObject()
                .put("group", group)
                .put("package", context.getPackageName())
                .put("session", registry.toJson())
                .put("events", eventArray)
                .put("metrics", metricArray);
    }
}
