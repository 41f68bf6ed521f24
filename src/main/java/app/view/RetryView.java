/*
 * View callbacks for showing, starting, stopping and counting down retries, and for the retry
 * limit.
 */
package app.view;

import app.view2.BaseView;

public interface RetryView extends BaseView {
    void showRetry();

    void showRetryLimit();

    void hideRetry();

    void startRetry();

    void stopRetry();

    void showRetryCountdown(int retryDelay);
}
