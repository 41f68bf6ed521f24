package app.async;

/**
 * Common base for classes that run async tasks.
 */
@Deprecated
public abstract class BaseTask {
}
