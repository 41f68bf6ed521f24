/*
 * Activation view that shows a notice; showUsername forwards to showMessages.
 */
package app.view;

import app.view2.ActivationView;

public interface NoticeView extends ActivationView {
    void showNotice(String notice);

    default void showUsername(String username) {
        showMessages(username);
    }
}
