/*
 * RecyclerView adapter that shows Help entries as rows inflated from item_help. Each row has a
 * title, a tinted icon, a pressed-state background and a divider. The three colors given at
 * construction are applied on every bind, and only the last row hides its divider.
 */
package app.ui2;

import app.auth.SpocUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zallador.idport.R;
import com.zallador.idport.main.help.Help;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {
    private List<Help> helpItems;
    private int iconColor;
    private int dividerColor;
    private int textColor;

    public HelpAdapter(List<Help> helpItems, int iconColor, int dividerColor, int textColor) {
        this.helpItems = helpItems;
        this.iconColor = iconColor;
        this.dividerColor = dividerColor;
        this.textColor = textColor;
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, int position) {
        // All styling is reapplied on each bind because holders are recycled between positions.
        holder.titleView.setText(helpItems.get(position).getTitle());
        holder.titleView.setTextColor(textColor);
        holder.iconView.setColorFilter(iconColor);
        // A new pressed-state drawable is built from the icon color on every bind.
        holder.container.setBackground(SpocUtils.createPressedDrawable(iconColor));
        holder.dividerView.setBackgroundColor(dividerColor);
        // Visibility is set in both branches because a recycled holder that was last still has
        // GONE and must be shown again. With 4 items, only position 3 hides its divider.
        if (position == helpItems.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        return new HelpViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return helpItems.size();
    }

    static class HelpViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ConstraintLayout container;
        View dividerView;

        HelpViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon_start);
            container = itemView.findViewById(R.id.container);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
