package ui.absorbed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.database.bean.TodoBean

class AbsorbedTaskAdapter(
    private val context: Context?,
    private val inflater: LayoutInflater = LayoutInflater.from(context)
) : RecyclerView.Adapter<AbsorbedTaskAdapter.TaskViewHolder>() {

    interface OnTaskClickListener {
        fun onTaskClick(task: TodoBean)
    }

    var tasks: List<TodoBean> = mutableListOf()

    var selectedPosition = 0
    var listener: OnTaskClickListener? = null

    override fun getItemCount(): Int = tasks.size

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.titleView.text = tasks[position].title

        holder.titleView.setOnClickListener {
            // The position is captured when the row is bound, and the item is read from tasks only
            // at click time.
            listener?.onTaskClick(tasks[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view = inflater.inflate(R.layout.item_absorbed_task, parent, false)
        return TaskViewHolder(view)
    }

    class TaskViewHolder(
        view: View,
        val titleView: TextView = view.findViewById(R.id.title)
    ) : RecyclerView.ViewHolder(view)
}
