package app.monitor;

/**
 * A Feature that is always enabled: the one-shot checks and monitors that take no setting.
 */
public interface EnabledFeature extends Feature {

    @Override
    default boolean isEnabled() {
        return true;
    }
}
