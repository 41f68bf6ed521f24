package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.security.threat.ThreatItem
import com.zallador.idport.R

class CheckStateGroupAdapter(private val items: List<ThreatItem>, private val listLabelColor: Int, private val listDividerColor: Int, private val statusIconColor: Int) :
    RecyclerView.Adapter<CheckStateGroupAdapter.CheckStateViewHolder>() {

    var groupPosition: Int? = null
        private set


    override fun onBindViewHolder(holder: CheckStateViewHolder, position: Int) {


        // Colors are reapplied on every bind because a recycled holder can arrive from any row;
        // each call also looks up the divider view again.
        holder.applyColors()

        val item = items[position]

        if (item is ThreatItem.Obfuscation) {
            groupPosition = position
        }

        holder.titleView.text = holder.resolveString(item.group.titleResourceId)
        setSecureIcon(item.isSecure, holder.statusIcon)

        // Runs after the title and icon are set, and writes the description text only when the row
        // is expanded; a collapsed row hides its description with GONE.
        bindStatusIcon(holder, item)

        // The listener is replaced on each bind, so it acts on the item most recently bound to
        // this holder.
        holder.container.setOnClickListener {
            item.expanded = !item.expanded
            notifyItemChanged(position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckStateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.check_state_group_item, parent, false)
        return CheckStateViewHolder(view)
    }

    override fun getItemCount() = items.size

    /**
     * Drives the expand arrow and the description: expanded shows the up arrow and a visible
     * description, collapsed shows the down arrow and uses GONE, so the description takes no
     * space.
     */
    private fun bindStatusIcon(holder: CheckStateViewHolder, item: ThreatItem) {
        if (item.expanded) {
            holder.expandIcon.setImageResource(R.drawable.baseline_keyboard_arrow_up_24)
            holder.descriptionView.visibility = View.VISIBLE

            bindTitle(holder, item)
        } else {
            holder.expandIcon.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
            holder.descriptionView.visibility = View.GONE
        }

    }

    /**
     * Secure items show their group's positive text; all others show usedNokResource.
     */
    private fun bindTitle(holder: CheckStateViewHolder, item: ThreatItem) {
        if (item.isSecure) {
            holder.descriptionView.text = holder.resolveString(item.group.positiveResourceId)
        } else {
            holder.descriptionView.text = holder.resolveString(item.usedNokResource)
        }
    }

    private fun setSecureIcon(isSecure: Boolean, view: ImageView) {
        if (isSecure) {
            view.setImageResource(R.drawable.baseline_check_circle_24)
        } else {
            view.setImageResource(R.drawable.baseline_error_24)
        }
    }


    /**
     * Declared inner so that applyColors can read the adapter's color fields; the views are looked
     * up once per holder.
     */
    inner class CheckStateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = itemView.findViewById(R.id.containerCheckStateGroup)

        val statusIcon: ImageView = itemView.findViewById(R.id.imgStatusIcon)

        val expandIcon: ImageView = itemView.findViewById(R.id.imgExpandIcon)
        val titleView: TextView = itemView.findViewById(R.id.txtCheckStateGroupTitle)
        val descriptionView: TextView = itemView.findViewById(R.id.txtCheckStateGroupDescription)

        fun applyColors() {
            titleView.setTextColor(listLabelColor)
            statusIcon.setColorFilter(statusIconColor)

            descriptionView.setTextColor(listLabelColor)

            // The divider is looked up on each call instead of being cached like the other views.
            itemView.findViewById<View>(R.id.divider).setBackgroundColor(listDividerColor)
        }

        fun resolveString(id: Int) = itemView.context.getString(id)

    }
}
