/*
 * Shows pending online transactions as tappable rows, each with a service logo, title,
 * description, expiry text and theme colours. The adapter inflates one row layout per holder. It
 * passes the context and a shared colour reader to each holder, and it passes the click listener
 * on every bind. Each bind reloads the colours for the current dark-mode preference, fills the
 * views from the transaction header, and computes the time left before expiry. Rows can be bound
 * only for OnlineTransaction items, because the expiry comes from the wrapped CMTransaction.
 */
package com.zallador.idport.transaction.adapters;

import app.auth.AppPreferences;

import app.auth.SpocUtils;

import app.spoc.settings.ConfigAssetReader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;
import com.zallador.idport.transaction.models.Header;
import com.zallador.idport.transaction.models.JsonTransaction;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.TransactionsHolder> {

    /**
     * Receives the tapped transaction together with the row's root view.
     */
    public interface OnTransactionClickListener {
        void onClick(JsonTransaction transaction, View rootView);
    }

    private List<JsonTransaction> transactions;
    private ConfigAssetReader theme;
    private OnTransactionClickListener clickListener;

    public TransactionsAdapter(List<JsonTransaction> transactions, ConfigAssetReader theme, OnTransactionClickListener clickListener) {
        this.transactions = transactions;
        this.theme = theme;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public TransactionsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_transaction, viewGroup, false);
        return new TransactionsHolder(view, context, theme);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionsHolder holder, int i) {
        // The listener is passed on each bind rather than stored in the holder, so a recycled row
        // always reports its current item.
        holder.bind(transactions.get(i), clickListener);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    static class TransactionsHolder extends RecyclerView.ViewHolder {

        /**
         * Static, so every holder shares one 24-hour HH:mm formatter built with the default locale
         * when the class loads.
         */
        private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        @BindView(R.id.constraintRootView)
        ConstraintLayout constraintRootView;

        @BindView(R.id.roundedImageView)
        SimpleDraweeView roundedImageView;

        @BindView(R.id.txtFailureInformation)
        TextView txtFailureInformation;

        @BindView(R.id.txtTitle)
        TextView txtTitle;

        @BindView(R.id.txtDescription)
        TextView txtDescription;

        @BindView(R.id.txtValidity)
        TextView txtValidity;

        @BindView(R.id.viewTransactionSeparator)
        View viewTransactionSeparator;

        private Context context;
        private ConfigAssetReader theme;

        /**
         * Cached by applyQueueColors and read by the bind helpers, so they hold valid colours only
         * after applyQueueColors has run in the current bind.
         */
        private int bgColor, titleColor, descriptionColor, expirationColor, separatorColor;

        TransactionsHolder(@NonNull View itemView, Context context, ConfigAssetReader theme) {
            super(itemView);
            this.context = context;
            this.theme = theme;
            ButterKnife.bind(this, itemView);
        }

        /**
         * The dark-mode preference is read again on every bind, so a change takes effect the next
         * time a row is bound.
         */
        private void applyQueueColors() {
            if (AppPreferences.getInstance(context).isAllowDarkMode()) {
                bgColor = theme.getColor("dark.awaiting.queue.bg");
                titleColor = theme.getColor("dark.awaiting.queue.title");
                descriptionColor = theme.getColor("dark.awaiting.queue.description");
                expirationColor = theme.getColor("dark.awaiting.queue.expiration");
                separatorColor = theme.getColor("dark.awaiting.queue.separator");
            } else {
                bgColor = theme.getColor("awaiting.queue.bg");
                titleColor = theme.getColor("awaiting.queue.title");
                descriptionColor = theme.getColor("awaiting.queue.description");
                expirationColor = theme.getColor("awaiting.queue.expiration");
                separatorColor = theme.getColor("awaiting.queue.separator");
            }
        }

        /**
         * summary1 takes precedence over the description. For example, summary1 "Payment" with
         * description "Card" shows "Payment". An empty summary1 with description "Card" shows
         * "Card". When both are empty the view is hidden with GONE, so it takes no space.
         */
        private void bindDescription(Header header) {
            String desc = header.getSummary1();

            if (TextUtils.isEmpty(desc)) {
                if (TextUtils.isEmpty(header.getDescription())) {
                    txtDescription.setVisibility(View.GONE);
                } else {
                    txtDescription.setVisibility(View.VISIBLE);
                    txtDescription.setText(header.getDescription());
                    txtDescription.setTextColor(descriptionColor);
                }
            } else {
                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(desc);
                txtDescription.setTextColor(descriptionColor);
            }
        }

        private void bindTitle(Header header) {
            txtTitle.setText(header.getTitle());
            txtTitle.setTextColor(titleColor);
        }

        /**
         * The minutes left are truncated by integer division, and the longer format splits them
         * into hours and minutes. For example, 95 minutes ahead gives 95 > 60, which formats hours
         * 1 and minutes 35. Exactly 60 minutes, or a past expiry that gives a negative count, uses
         * the short format with the raw minute count.
         */
        private void bindValidity(Date expirationDate) {
            Date currentDate = new Date();
            int minutexpirations = (int) ((expirationDate.getTime() - currentDate.getTime()) / 1000 / 60);

            if (minutexpirations > 60) {
                txtValidity.setText(String.format(context.getString(R.string.expiration_string_d), timeFormat.format(expirationDate), minutexpirations / 60, minutexpirations % 60));
            } else {
                txtValidity.setText(String.format(context.getString(R.string.expiration_string_d_short), timeFormat.format(expirationDate), minutexpirations));
            }

            txtValidity.setTextColor(expirationColor);
        }

        /**
         * applyQueueColors must run before the title, description and validity helpers, because
         * they read the cached colour fields.
         */
        public void bind(JsonTransaction transaction, OnTransactionClickListener listener) {
            String serviceProviderId = transaction.getChannel().getId();

            SpocUtils.loadLogo(context, serviceProviderId, roundedImageView, -1);
            Header header = transaction.getHeader();
            applyQueueColors();
            bindTitle(header);
            bindDescription(header);
            // Any JsonTransaction that is not an OnlineTransaction fails this cast with
            // ClassCastException.
            bindValidity(((OnlineTransaction) transaction).getCmTransaction().getExpiration());

            viewTransactionSeparator.setBackgroundColor(separatorColor);
            constraintRootView.setBackgroundColor(bgColor);
            // The click handler is replaced on every bind, so a recycled row does not keep the
            // previous transaction.
            itemView.setOnClickListener(v -> onItemClick(listener, transaction, v));
        }

        private void onItemClick(OnTransactionClickListener listener, JsonTransaction transaction, View v) {
            // The row's itemView is reported as the root view. Because the handler is set on
            // itemView, v is that same view.
            listener.onClick(transaction, itemView);
        }
    }
}
