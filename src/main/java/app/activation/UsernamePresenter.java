package app.activation;

import app.security2.SdkException;
import app.view.NoticeView;

import android.content.Context;
import android.os.Bundle;

import com.zallador.idport.base.viewmodel.MaskedValueViewModel;

/**
 * Shows the username passed to this screen.
 */
public class UsernamePresenter extends MaskedValueViewModel<NoticeView> {
    /**
     * Set only from the "username" argument, and null when none was given.
     */
    private String screenUsername;

    @Override
    public void onBindView(NoticeView noticeView) {
        super.onBindView(noticeView);
        // A null username reports missing arguments instead of showing an empty name.
        if (screenUsername == null) {
            getViewOptional().onMissingArguments();
        } else {
            getViewOptional().showUsername(this.screenUsername);
        }
    }

    @Override
    public void handleCustomErrorCode(SdkException e) {
        // Only code 44 is acted on. Any other code is ignored here.
        if (e.getCode() == 44) {
            getViewOptional().resetActivation();
        }
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        if (arguments != null) {
            screenUsername = arguments.getString("username", null);
        }
    }

    public void showUsername(Context context) {
        // Uses the username argument, which is still null if none was given.
        getViewOptional().showNotice(screenUsername);
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }
}
