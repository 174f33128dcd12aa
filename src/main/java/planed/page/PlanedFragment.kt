/*
 * Hosts a ViewPager of plan pages together with a "view" menu and a save button. The menu popup
 * flips two AppHolder settings: whether checked-in items show, and plan mode 1 versus 4. After
 * each flip it re-clicks the activity's root_plan view and logs the action. Each time the fragment
 * is shown again, it resets the date to today and moves the pager to the matching page.
 */
package planed.page

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import id.FragmentFourPlanedBinding
import promo.dialog.ChooseMorePopup
import util.DimenUtils
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.ClickFeedback
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.fragment.todo.planed.BindingFragment

class PlanedFragment : BindingFragment<FragmentFourPlanedBinding>(FragmentFourPlanedBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created here, after the view exists, because its constructor calls
        // requireContext on this fragment.
        binding.viewpagerFour.adapter = PlanedPageAdapter(this)
        setupPager(binding.viewpagerFour)
        binding.titleBar.mLocation = 0
        binding.viewButton.setOnClickListener { this.showPopup(it) }
        binding.saveButton.setOnClickListener { this.onSaveClick(it) }
    }

    override fun onVisibilityChanged(hidden: Boolean, animate: Boolean) {
        if (hidden) return
        // setDate runs before pageIndex() is read, so the pager jumps to the page for the date
        // just set.
        this.setDate(CalendarFactory.currentDate())
        binding.viewpagerFour.setCurrentItem(pageIndex(),animate)
    }

    override fun onFragmentVisible(visible: Boolean) {
        // The toggle is set up again each time the fragment becomes visible (the popup may have
        // changed the flag meanwhile).
        if (visible) setupToggle(binding.toggle)
    }

    private fun showPopup(view: View) {
        // Every tap builds a new popup, so its labels come from the AppHolder values at that
        // moment.
        val menu = ChooseMorePopup(requireActivity(), "视图")
        // Picks the label from the current AppHolder.isCheckedIn, then flips that flag.
        menu.completedListener = {
            if (AppHolder.isCheckedIn) {
                menu.completedLabel = "隐藏已打卡"
                menu.dismiss()
            } else {
                menu.completedLabel = "显示已打卡"
                menu.dismiss()
            }
            AppHolder.isCheckedIn = !AppHolder.isCheckedIn
            ActionLog.record()
        }
        // Any mode other than 1 switches to 1; for example, 4 becomes 1 and 1 becomes 4, so the
        // toggle only cycles between these two.
        menu.quadrantListener = {
            if (AppHolder.planMode == 1) {
                AppHolder.planMode = 4
                menu.mQuadrantView.text = "切换四象限"
                // Programmatically clicks the activity's root_plan view, so whatever handler it
                // has runs with the new planMode already set.
                requireActivity().findViewById<LinearLayout>(R.id.root_plan).callOnClick()
                menu.dismiss()
            } else {
                AppHolder.planMode = 1
                menu.mQuadrantView.text = "切换成计划"
                requireActivity().findViewById<LinearLayout>(R.id.root_plan).callOnClick()
                menu.dismiss()
            }
            ActionLog.record()
        }
        // The popup is given a fixed size of 127 by 170, passed through DimenUtils.dp, and is
        // anchored below viewMenuAnchor.
        menu.popupWidth = DimenUtils.dp(127)
        menu.popupHeight = DimenUtils.dp(170)
        menu.showAsDropDown(binding.viewMenuAnchor)
    }

    private fun onSaveClick(view: View) {
        ClickFeedback.play(view)
        // presenter is nullable; when it is null, the tap only plays the click feedback.
        presenter?.navigate(0, CalendarFactory.selectedDate(), 2)
    }

}
