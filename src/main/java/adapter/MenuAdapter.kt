/*
 * Shows menu entries as icon-and-title rows and reports taps by entry type. The caller fills
 * [items] and notifies the adapter itself. Each bind copies an item's icon resource and title into
 * the row's holder. It also sets a click listener that passes that item's type to onClick.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.fragment.MineFragment

/** Menu of icon-and-title items (the item layout holds `icon` and `text`); a tap hands on the item's type. */
class MenuAdapter(
    private val context: Context,
    private val onClick: (String) -> Unit,
    @LayoutRes private val item: Int = R.layout.item_mine_menu
) : RecyclerView.Adapter<MenuAdapter.Holder>() {

    /**
     * Filled and changed by the owner. The adapter never notifies on its own, so edits show only
     * after a notify call.
     */
    val items: MutableList<MineFragment.MenuItem> = mutableListOf()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val text: TextView = view.findViewById(R.id.text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val menuItem = items[position]
        holder.icon.setImageResource(menuItem.iconRes)
        holder.text.text = menuItem.title
        // The listener captures this bind's item, so a recycled row that is bound again reports
        // its new item.
        holder.itemView.setOnClickListener { onClick(menuItem.type) }
    }
}
