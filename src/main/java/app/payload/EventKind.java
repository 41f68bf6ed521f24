package app.payload;

/**
 * Kinds of what the checks record.
 */
public final class EventKind {

    /** How a check run ended: COMPLETE when every part passed, INCOMPLETE otherwise. */
    public enum Status {
        COMPLETE,
        INCOMPLETE
    }

    private EventKind() {
    }
}
