/*
 * Callback contract a view implements to hear whether an operation succeeded or failed.
 */
package app.callbacks;

import app.view2.BaseView;

public interface ResultCallbacks extends BaseView {
    void onSuccess();
    void onError();
}
