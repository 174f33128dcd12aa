/*
 * Adds a view button to DayListFragment's list. Each tap builds a new ChooseMorePopup, whose two
 * listeners change AppHolder settings and then dismiss it.
 */
package plan

import android.os.Bundle
import android.view.View
import promo.dialog.ChooseMorePopup
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import util.DimenUtils

/** The plan tab as a list: the selected date's todos, with the view popup (back to the quadrants, hide checked). */
class PlanFragment : DayListFragment("计划", AppHolder::isViewCompletedHidden) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewButton.visibility = View.VISIBLE
        binding.viewButton.setOnClickListener { showPopup() }
    }

    private fun showPopup() {
        val menu = ChooseMorePopup(requireActivity(), "视图")
        // Flips AppHolder.isCheckedIn, then records the change through ActionLog.record.
        menu.completedListener = {
            AppHolder.isCheckedIn = !AppHolder.isCheckedIn
            menu.dismiss()
            ActionLog.record()
        }
        // planMode is set before the plan tab is clicked, so the click sees the new mode.
        menu.quadrantListener = {
            AppHolder.planMode = 1
            menu.dismiss()
            requireActivity().findViewById<View>(R.id.root_plan)?.callOnClick()
        }
        // The popup has a fixed size of 127 by 170 dp and drops down from viewMenuAnchor.
        menu.popupWidth = DimenUtils.dp(127)
        menu.popupHeight = DimenUtils.dp(170)
        menu.showAsDropDown(binding.viewMenuAnchor)
    }
}
