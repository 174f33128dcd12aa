/*
 * Binds each NoiseItem to an ItemNoiseBinding row; the row whose type equals
 * AppHolder.getNoiseType() is drawn red. A click on a usable item passes its type to onNoise, then
 * rebinds every row so the colors are read again.
 */
package yb

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.ItemNoiseBinding
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.VipDetailActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise.WhiteNoiseActivity
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast

/** The white-noise grid: a tap hands the noise key on; a noise that is not free is for VIP members only
 * (others are sent to the VIP page). */
class NoiseAdapter(private val context: Context, private val onNoise: (String) -> Unit) :
    RecyclerView.Adapter<NoiseAdapter.Holder>() {

    /**
     * Filled by the owner; the adapter never changes it, so the owner must notify after editing
     * it.
     */
    val items: MutableList<WhiteNoiseActivity.NoiseItem> = mutableListOf()

    class Holder(val binding: ItemNoiseBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemNoiseBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = items.size

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.noiseIcon.setImageResource(item.img)
        holder.binding.noiseTitle.text = item.title
        holder.binding.noiseTitle.setTextColor(Color.parseColor(if (item.type == AppHolder.getNoiseType()) "#EA373E" else "#222222"))
        // The VIP badge shows on each item that is not free, whatever the user's own VIP state.
        holder.binding.noiseVip.visibility = if (item.isFree) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            SoundEffects.playClick()
            // A non-free item tapped by a non-VIP user stops here, so onNoise is not called and no
            // row is rebound.
            if (!item.isFree && !AppHolder.isVip) {
                context.toast("开通会员后可使用该白噪音")
                VipDetailActivity.launch(context)
                return@setOnClickListener
            }
            onNoise(item.type)
            notifyDataSetChanged()
        }
    }
}
