/*
 * Keeps two parallel lists, fragments and titles, that addFragment grows together, so one position
 * indexes both. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
 */
package todo.hbtyapp.plan.activity.widget.statistics

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The pages of a ViewPager: fragments with their titles, in the order added. */
class FragmentPagerAdapter<T : Fragment>(activity: FragmentActivity) :
    androidx.fragment.app.FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = mutableListOf<T>()
    private val titles = mutableListOf<String>()

    fun addFragment(fragment: T, title: String) {
        fragments += fragment
        titles += title
        // Tells the ViewPager the page count changed, so the new page appears.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
