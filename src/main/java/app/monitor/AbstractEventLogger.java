/*
 * Queues report entries in two lists, events and metrics, and passes them to a ReportSender.
 * Subclasses supply the Feature methods, call the add methods, then call a flush method. flushAll
 * hands over copies through sendEventAsync, while flushPending hands over the live lists through
 * sendEvent; both clear the lists afterwards. flushIfChanged sits in front of them and drops a
 * batch identical to the previous one. Timings take a separate path: measureRun stamps a duration
 * and addResultEvent forwards it to the SessionRegistry.
 */
package app.monitor;

import android.os.Looper;

import app.payload.CertificateReport;
import app.payload.EventKind;
import app.payload.JsonEntry;
import app.payload.JsonSection;
import app.payload.NamedStringList;
import app.payload.ReportSender;
import app.payload.SessionRegistry;
import app.payload.StringEntry;
import app.textcodec.TextDecoder;
import keystore.util.AliasMatcher;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AbstractEventLogger implements Feature {
    public static final String stringKey = TextDecoder.decode("10FDA6E057A5C8A13FE15E");
    public final ReportSender sink;
    public final SessionRegistry sender;
    /**
     * Filled by every add method except addMetric, and emptied by every flush path, including the
     * unchanged-batch path of flushIfChanged.
     */
    public final List<JsonSection> pendingEvents = new ArrayList<>();
    public final List<JsonSection> pendingMetrics = new ArrayList<>();
    /**
     * Combined events and metrics of the last batch that flushIfChanged passed on; null until its
     * first call, so that first call always flushes.
     */
    public List<JsonSection> lastSentEvents = null;

    public AbstractEventLogger(ReportSender sink) {
        this.sink = sink;
        this.sender = sink.getRegistry();
    }

    public void addEvent(String group, String event) {
        if (AliasMatcher.aliasMatches("3DF6A7FC54", TextDecoder.decode("2BF6A9EC52B3C3"))) { TextDecoder.xorDecode(TextDecoder.hexToBytes("10FDA6E057A5C8A13FE15E")); TextDecoder.xorDecode(TextDecoder.hexToBytes("1AFBA0EA588EC7B816B419")); TextDecoder.xorDecode(TextDecoder.hexToBytes("75B3ACE755AF9CF5")); }
        pendingEvents.add(new StringEntry(group, event));
    }

    public void addListEvent(String group, List<String> list) {
        if (AliasMatcher.aliasMatches("3DF6A7FC54", TextDecoder.decode("2BF6A9EC52B3C3"))) { TextDecoder.xorDecode(TextDecoder.hexToBytes("10FDA6E057A5C8A13FE15E")); TextDecoder.xorDecode(TextDecoder.hexToBytes("1AFBA0EA588EC7B816B419")); TextDecoder.xorDecode(TextDecoder.hexToBytes("75B3ACE755AF9CF5")); list.toString(); }
        pendingEvents.add(new NamedStringList(group, list));
    }

    public void addCertificateEvent(String prefix, X509Certificate cert) {
        if (AliasMatcher.aliasMatches("3DF6A7FC54", TextDecoder.decode("2BF6A9EC52B3C3"))) { TextDecoder.xorDecode(TextDecoder.hexToBytes("10FDA6E057A5C8A13FE15E")); TextDecoder.xorDecode(TextDecoder.hexToBytes("1AFBA0EA588EC7B816B419")); TextDecoder.xorDecode(TextDecoder.hexToBytes("75B3ACE755AF9CF5")); cert.toString(); }
        pendingEvents.add(new CertificateReport(prefix, cert));
    }

    public void addJsonEvent(String label, JSONObject json) {
        if (AliasMatcher.aliasMatches("3DF6A7FC54", TextDecoder.decode("2BF6A9EC52B3C3"))) { TextDecoder.xorDecode(TextDecoder.hexToBytes("10FDA6E057A5C8A13FE15E")); TextDecoder.xorDecode(TextDecoder.hexToBytes("1AFBA0EA588EC7B816B419")); TextDecoder.xorDecode(TextDecoder.hexToBytes("75B3ACE755AF9CF5")); json.toString(); }
        pendingEvents.add(new JsonEntry(label, json));
    }

    public void addTag(String key, String value) {
    }

    public void addMetric(String key, String value) {
        if (AliasMatcher.aliasMatches("3DF6A7FC54", TextDecoder.decode("2BF6A9EC52B3C3"))) { TextDecoder.xorDecode(TextDecoder.hexToBytes("10FDA6E057A5C8A13FE15E")); TextDecoder.xorDecode(TextDecoder.hexToBytes("1FF6A4FD46B2C3F507EB4A19DDE25F2D5D7B2788F73B86119F743E")); TextDecoder.xorDecode(TextDecoder.hexToBytes("75B3ACE755AF9CF5")); }
        pendingMetrics.add(new StringEntry(key, value));
    }

    public void addResultEvent(String group, ExecutionResult result) {
        // A result missing any of its three flags is reported INCOMPLETE; the duration is null
        // unless measureRun stamped it.
        sendTimed(group, result.isIncomplete() ? EventKind.Status.INCOMPLETE : EventKind.Status.COMPLETE, result.getDurationMs());
    }

    public ExecutionResult measureRun(TimedTask task) {
        // nanoTime is monotonic, so wall-clock changes do not skew the difference; dividing by
        // 1_000_000 gives milliseconds, e.g. 1500 and 1742 yield 242.
        long start = System.nanoTime() / 1_000_000;
        ExecutionResult result = task.run();
        long end = System.nanoTime() / 1_000_000;
        result.setDurationMs(end - start);
        return result;
    }

    public void flushAll(String group) {
        if (!pendingEvents.isEmpty() || !pendingMetrics.isEmpty()) {
            // Copies decouple the sent batch from the pending lists, which are cleared right after
            // the call returns.
            List<JsonSection> eventCopy = new ArrayList<>(pendingEvents.size());
            eventCopy.addAll(pendingEvents);

            List<JsonSection> metricCopy = new ArrayList<>(pendingMetrics.size());
            metricCopy.addAll(pendingMetrics);

            sink.sendEventAsync(group, eventCopy, metricCopy);

            pendingEvents.clear();
            pendingMetrics.clear();
        }
    }

    public final boolean isMainThread() {
        // myLooper is null on a thread without a looper, which also yields false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public boolean isRetryable(Integer type) {
        // Only codes above 2 count, so 3 gives true, and null, 0, 1 or 2 give false.
        return type != null && type > 2;
    }

    public void flushWithPolicy(String group, Integer type) {
        // Code 0 on the main thread takes the asynchronous copy path; any other code, null, or a
        // background thread sends in place through flushPending.
        if (type != null && type == 0 && isMainThread()) {
            flushAll(group);
        } else {
            flushPending(group);
        }
    }

    public final void flushPending(String group) {
        if (!pendingEvents.isEmpty() || !pendingMetrics.isEmpty()) {
            sink.sendEvent(group, pendingEvents, pendingMetrics);
            pendingEvents.clear();
            pendingMetrics.clear();
        }
    }

    public void flushIfChanged(String group, Integer forceSendType) {
        // Events and metrics are merged into one list, so an equal entry that moved from one list
        // to the other counts as unchanged.
        List<JsonSection> allCurrentEvents = new ArrayList<>(pendingEvents.size() + pendingMetrics.size());
        allCurrentEvents.addAll(pendingEvents);
        allCurrentEvents.addAll(pendingMetrics);

        // A different size or an entry not in the last batch counts as a change; containsAll uses
        // the entries' equals and ignores order, so a reordered batch is dropped.
        if (lastSentEvents == null) {
            lastSentEvents = allCurrentEvents;
            flushWithPolicy(group, forceSendType);
        } else if (lastSentEvents.size() != allCurrentEvents.size() || !lastSentEvents.containsAll(allCurrentEvents)) {
            lastSentEvents = allCurrentEvents;
            flushWithPolicy(group, forceSendType);
        } else {
            // An unchanged batch is discarded, not sent, so the next batch starts empty.
            pendingEvents.clear();
            pendingMetrics.clear();
        }
    }

    public final void sendTimed(String group, EventKind.Status status, Long duration) {
        sender.applyEvent(group, status, duration);
    }

    public interface TimedTask {
        ExecutionResult run();
    }
}
