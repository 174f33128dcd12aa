/*
 * Supplies the plan pager's pages: the count comes from CalendarFactory, and each position is
 * bound by a PlanedPageHolder that keeps a reference to the owning fragment.
 */
package planed.page

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.R

class PlanedPageAdapter(private val fragment: PlanedFragment) : RecyclerView.Adapter<PlanedPageHolder>() {

    /**
     * Built once in the constructor; requireContext throws if the fragment is not attached at that
     * time.
     */
    private val inflater = LayoutInflater.from(fragment.requireContext())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanedPageHolder {
        val view = inflater.inflate(R.layout.planed_four_page_holder, parent, false)
        return PlanedPageHolder(view, fragment)
    }

    override fun getItemCount(): Int {
        // The page count is re-read on every call, so a change in CalendarFactory needs a notify
        // call before the pager sees it.
        return CalendarFactory.pageCount()
    }

    override fun onBindViewHolder(holder: PlanedPageHolder, position: Int) {
        holder.bind(position)
    }

    override fun onViewRecycled(holder: PlanedPageHolder) {
        // Lets the holder release per-page state before its view is reused for another position.
        holder.recycle()
    }
}
