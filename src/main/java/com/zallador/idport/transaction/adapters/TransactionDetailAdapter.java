/*
 * Shows a list of transaction details as label and value rows whose text colours come from a
 * theme. The adapter inflates one row layout per holder. Each holder builds its own colour reader
 * from the theme snapshot when it is created. On every bind the holder picks the dark or light
 * colour keys according to the dark-mode flag that the adapter passed down. The flag is fixed for
 * the adapter's lifetime, so switching mode needs a new adapter.
 */
package com.zallador.idport.transaction.adapters;

import app.spoc.settings.ConfigSnapshot;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;
import com.zallador.idport.transaction.models.Detail;

import java.util.List;

public class TransactionDetailAdapter extends RecyclerView.Adapter<TransactionDetailAdapter.TransactionDetailHolder> {

    /**
     * The list is read on every bind and count call, so changes to it show only after the adapter
     * is notified.
     */
    private List<Detail> details;
    private ConfigSnapshot theme;
    private final boolean darkMode;

    public TransactionDetailAdapter(
            List<Detail> details, ConfigSnapshot theme, boolean darkMode) {
        this.details = details;
        this.theme = theme;
        this.darkMode = darkMode;
    }

    @NonNull
    @Override
    public TransactionDetailHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_transaction_detail_new, viewGroup, false);
        // The theme snapshot and dark-mode flag are handed to every new holder, so all rows share
        // the same colour source.
        return new TransactionDetailHolder(view, theme, darkMode);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionDetailHolder holder, int i) {
        // The position indexes straight into details, so it must stay below getItemCount.
        holder.bind(details.get(i));
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    static class TransactionDetailHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txtLabel)
        TextView txtLabel;

        @BindView(R.id.txtValue)
        TextView txtValue;

        private ConfigAssetReader themeColors;
        private boolean darkMode;

        /**
         * The colour reader is created once per holder and reused across recycles instead of being
         * rebuilt on each bind.
         */
        TransactionDetailHolder(@NonNull View itemView, ConfigSnapshot theme, boolean darkMode) {
            super(itemView);
            themeColors = ConfigAssetReaderFactory.INSTANCE.createReader(theme);
            this.darkMode = darkMode;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Colours are looked up on every bind. In dark mode the keys get a "dark." prefix, for
         * example "dark.transaction.label" instead of "transaction.label".
         */
        public void bind(Detail detail) {
            int labelColor;
            int valueColor;

            if (darkMode) {
                labelColor = themeColors.getColor("dark.transaction.label");
                valueColor = themeColors.getColor("dark.transaction.value");
            } else {
                labelColor = themeColors.getColor("transaction.label");
                valueColor = themeColors.getColor("transaction.value");
            }

            txtLabel.setText(detail.getLabel());
            txtLabel.setTextColor(labelColor);
            txtValue.setText(detail.getValue());
            txtValue.setTextColor(valueColor);
        }
    }
}
