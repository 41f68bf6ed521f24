package app.ui3;

import app.view2.BaseView;

import android.content.Context;

import com.zallador.idport.transaction.models.OnlineTransaction;

/**
 * Screen contract for an online payment; the presenter drives progress, result and cancellation
 * through these calls.
 */
public interface PaymentView extends BaseView {

    void showProgress3();

    void hideProgress6();

    void showSuccess6();

    void showTransaction(OnlineTransaction transaction);

    void showFailure();

    Context getContext3();

    void finishScreen();

    void retry();

    void showCancelled();

    void dismissDialog();
}
