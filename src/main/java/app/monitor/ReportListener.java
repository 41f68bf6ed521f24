package app.monitor;

/**
 * Reacts to what a check found. The status code says how (see AppExitHandler), and ref names the
 * threat.
 */
public interface ReportListener {

    void onStatus(Integer type, String ref);

    Config.NumericSettings getSettings();
}
