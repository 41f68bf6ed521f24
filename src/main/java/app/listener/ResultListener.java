/*
 * Callback with a single completion notification that carries no data.
 */
package app.listener;

public interface ResultListener {
    void onComplete();
}
