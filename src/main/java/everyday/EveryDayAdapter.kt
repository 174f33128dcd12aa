/*
 * Shows the daily reward tasks against counts the screen pushes in. Each bind derives a row's
 * state from the task type, the finished or added count and the target, and enables the button
 * only when the task can be claimed. A claim calls the server on the IO dispatcher. On a 200 code
 * it records the type in [claimed], redraws and calls onFinish; otherwise it shows the server's
 * message as a toast.
 */
package everyday

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.ItemEveryDayBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.entities.requests.GetRewardRequest
import todo.hbtyapp.plan.network.entities.responses.Task

/**
 * The daily task rows: each task's progress today (todos added, or finished) against the target
 * count. A task that reached it is finished once by its button, which claims its reward on the
 * server and then calls [onFinish].
 */
@SuppressLint("NotifyDataSetChanged", "SetTextI18n")
open class EveryDayAdapter : RecyclerView.Adapter<EveryDayAdapter.Holder>() {
    class Holder(val binding: ItemEveryDayBinding) : RecyclerView.ViewHolder(binding.root)

    private var context: Context? = null
    private var finishedCount = 0
    private var addTodoCount = 0
    private var targetCount = 0
    private var items: List<Task.Item> = emptyList()
    /**
     * Holds the task types claimed through setData or a successful claim. Nothing here clears it,
     * so a type stays claimed for the adapter's life.
     */
    private val claimed = mutableSetOf<String>()

    open fun onFinish(type: String, item: Task.Item) {}

    fun setContext(context: Context) { this.context = context }
    fun setFinishedCount(count: Int) { finishedCount = count; notifyDataSetChanged() }
    fun setAddTodoCount(count: Int) { addTodoCount = count; notifyDataSetChanged() }
    /**
     * Does not redraw, so the new target shows at the next notify. Null counts as 0, which makes
     * any unclaimed task count as reached.
     */
    fun setTargetCount(count: Int?) { targetCount = count ?: 0 }

    fun setData(data: List<Task.Item>?) {
        items = data.orEmpty()
        // Adds to the claimed set rather than replacing it.
        items.filter { it.claimed }.mapTo(claimed) { it.type }
        notifyDataSetChanged()
    }

    /** state: 0 = under the target, 1 = reached and claimable, 2 = claimed today. */
    private fun bean(item: Task.Item): EveryDayBean {
        val done = if (item.type == "finish") finishedCount else addTodoCount
        val state = if (item.type in claimed) 2 else if (done >= targetCount) 1 else 0
        return EveryDayBean(item.rewardTypeName, "$targetCount", "${minOf(done, targetCount)}", "+${item.reward}", state)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemEveryDayBinding.inflate(LayoutInflater.from(context ?: parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val bean = bean(item)
        holder.binding.tvTitle.text = bean.title
        holder.binding.tvProgress.text = "${bean.planCompletion}/${bean.planSum}"
        holder.binding.btnFinish.text = when (bean.state) { 2 -> "已领取"; 1 -> "领取${bean.number}"; else -> bean.number }
        // A disabled button ignores clicks, so claim runs only in state 1.
        holder.binding.btnFinish.isEnabled = bean.state == 1
        holder.binding.btnFinish.setOnClickListener { claim(item) }
    }

    /**
     * Launched in GlobalScope, so the request and its callback outlive the row and the screen.
     */
    private fun claim(item: Task.Item) = GlobalScope.launch(Dispatchers.Main) {
        val result = withContext(Dispatchers.IO) { TodolistNetwork.getReward(GetRewardRequest(item.type)) }
        // A null result counts as a failure and shows 领取失败.
        if (result?.code == 200) {
            claimed += item.type
            notifyDataSetChanged()
            onFinish(item.type, item)
        } else {
            context?.toast(result?.message ?: "领取失败")
        }
    }
}
