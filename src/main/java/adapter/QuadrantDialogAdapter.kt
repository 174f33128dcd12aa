package adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.ItemQuadrantTodoBinding
import model.Quadrant
import todo.hbtyapp.plan.database.bean.TodoBean

/**
 * Rows of todos: a tap calls [onEdit] with the row's position, the check box flips the todo's
 * finished flag and hands it to [onCheck].
 */
class QuadrantDialogAdapter(
    context: Context,
    val quadrant: Quadrant,
    private val onEdit: (Int) -> Unit,
    private val onCheck: (TodoBean) -> Unit
) : RecyclerView.Adapter<QuadrantDialogAdapter.Holder>() {
    val items: MutableList<TodoBean> = ArrayList()
    private val inflater = LayoutInflater.from(context)

    class Holder(val binding: ItemQuadrantTodoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemQuadrantTodoBinding.inflate(inflater, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val todo = items[position]
        holder.binding.title.text = todo.title
        holder.binding.title.paintFlags = if (todo.finished) holder.binding.title.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            else holder.binding.title.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        holder.binding.check.buttonTintList = ColorStateList.valueOf(Quadrant.forType(todo.type).color)
        holder.binding.check.setOnCheckedChangeListener(null)
        holder.binding.check.isChecked = todo.finished
        holder.binding.check.setOnCheckedChangeListener { _, checked ->
            todo.finished = checked
            // bindingAdapterPosition is read at tap time rather than at bind time, so it still
            // matches after rows are inserted or moved.
            notifyItemChanged(holder.bindingAdapterPosition)
            onCheck(todo)
        }
        holder.itemView.setOnClickListener { onEdit(holder.bindingAdapterPosition) }
    }
}
