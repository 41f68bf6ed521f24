/*
 * View contract for a screen of online transactions. It covers loading and status displays, two
 * JSON transaction lists merged using a ConfigAssetReader, one OnlineTransaction shown in detail,
 * and removal of an entry by position; callers can also read its Context and whether it is empty.
 */
package transaction.ui;

import android.content.Context;

import app.spoc.settings.ConfigAssetReader;
import app.state.ServiceAvailability;
import app.view2.BaseView;

import com.zallador.idport.transaction.models.JsonTransaction;
import com.zallador.idport.transaction.models.OnlineTransaction;

import java.util.List;

public interface OnlineTransactionView extends BaseView
{
    void showLoading();

    void showDetails(ServiceAvailability details);

    void hideLoading();

    void mergeTransactions(List<JsonTransaction> transactionType, List<JsonTransaction> types, ConfigAssetReader strings);

    void showOnlineTransaction(OnlineTransaction transaction);

    Context getContext2();

    void showMessageRemoved(int position);

    boolean isEmpty();

    void showPending();

    void refresh();

    void showFilter();

    void showNoNetwork();
}
