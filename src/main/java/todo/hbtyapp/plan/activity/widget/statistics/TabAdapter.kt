/*
 * Holds the tab titles and the selected index, and styles each bound TextView by comparing its
 * position to that index. A tap passes the tab's current position and the attached RecyclerView to
 * the listener. Only when no listener handles the tap does the adapter move the selection itself.
 * setSelectedPosition rebinds just the old and new rows.
 */
package todo.hbtyapp.plan.activity.widget.statistics

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of text tabs; the selected one is black and bold. A tap goes to the listener. */
class TabAdapter(private val context: Context) : RecyclerView.Adapter<TabAdapter.TabHolder>() {

    interface OnTabListener {
        /** Returns true when the tap was handled; otherwise the adapter selects the tab itself. */
        fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean
    }

    class TabHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val titles = mutableListOf<String>()
    /**
     * Starts at 0, so the first tab added shows as selected.
     */
    private var selected = 0
    private var listener: OnTabListener? = null
    /**
     * Tracked through attach and detach so taps can pass it to the listener; it is null while
     * detached.
     */
    private var recyclerView: RecyclerView? = null

    fun addItem(title: String) {
        titles += title
        notifyItemInserted(titles.size - 1)
    }

    fun setOnTabListener(listener: OnTabListener?) {
        this.listener = listener
    }

    fun setSelectedPosition(position: Int) {
        val old = selected
        selected = position
        // Rebinding both rows repaints the old tab grey and the new one black and bold.
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        return TabHolder(TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            textSize = 16f
            setPadding(padding, padding, padding, padding)
        })
    }

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        holder.text.text = titles[position]
        holder.text.setTextColor(if (position == selected) Color.BLACK else Color.GRAY)
        holder.text.typeface = if (position == selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.text.setOnClickListener {
            // Reads the position at tap time rather than the position at bind time, which can be
            // stale after inserts. NO_POSITION means the row is being removed, so the tap is
            // dropped.
            val tab = holder.bindingAdapterPosition
            // A missing listener and a false return both fall through to setSelectedPosition.
            if (tab != RecyclerView.NO_POSITION && listener?.onTabSelected(recyclerView, tab) != true) setSelectedPosition(tab)
        }
    }

    override fun getItemCount() = titles.size
}
