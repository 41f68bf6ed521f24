/*
 * Declares, on top of BaseView, the no-argument show methods a result screen implements to move to
 * another screen state or dialog, plus two methods that receive a QR or an online transaction to
 * display.
 */
package app.approval.ui;

import app.view2.BaseView;

import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.idport.transaction.models.QRTransaction;

public interface ResultView extends BaseView {
    public void showQuit();

    public void showHome();

    public void showDetails();

    public void showFinish();

    public void showAbort();

    public void showHelp();

    public void showPrompt();

    public void showClose();

    public void showBack();

    public void showNext();

    public void showScanner();

    public void showInfoDialog();

    public void showQr(QRTransaction qrTransaction);

    public void showOnline(OnlineTransaction onlineTransaction);
}
