package todo.hbtyapp.plan.activity.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import dateutil.DateFormatUtils
import id.FragmentShareDayBinding
import share.captureCard
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean

/** The share card of a todo's day: the todos planned that day, the finished ones checked. */
class DayFragment(private val todo: TodoBean) : Fragment(R.layout.fragment_share_day) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentShareDayBinding.bind(view)
        // begin is in seconds, while the formatter takes milliseconds, hence the multiplication by
        // 1000; the database query below takes begin unchanged.
        binding.cardDate.text = DateFormatUtils.formatDate(todo.begin * 1000)
        // orEmpty turns a null result into an empty card. Each line is "✓ " or "○ " followed by
        // the title.
        binding.cardTodos.text = TodolistDatabase.getWidgetPlanedTodosByDate(todo.begin).orEmpty()
            .joinToString("\n") { (if (it.finished) "✓ " else "○ ") + it.title }
    }

    /**
     * view is null before onCreateView and after the view is destroyed, and that nullable value is
     * what captureCard receives.
     */
    fun captureBitmap(): Bitmap? = captureCard(view)
}
