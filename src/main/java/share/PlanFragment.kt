package share

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.addtodo.TodoUiHelper
import dateutil.DateFormatUtils
import id.FragmentSharePlanBinding
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.database.bean.TodoBean

/** The share card of one todo: its title, note, date and type. */
class PlanFragment(private val todo: TodoBean) : Fragment(R.layout.fragment_share_plan) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentSharePlanBinding.bind(view)
        binding.cardTitle.text = todo.title
        binding.cardDescription.text = todo.description.orEmpty()
        binding.cardDate.text = if (todo.begin == 0L) "无日期" else DateFormatUtils.formatDate(todo.begin * 1000)
        TodoUiHelper.updateType(binding.cardType, todo.type)
    }

    /**
     * Null while the fragment has no view, or while that view still has zero width or height.
     */
    fun captureBitmap(): Bitmap? = captureCard(view)
}
