package todo.hbtyapp.plan.activity.dialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.ClassEditDialogBinding
import com.bumptech.glide.Glide
import image.CategoryIconLoader
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.database.bean.TodoCatBean
import todo.hbtyapp.plan.network.entities.responses.UserAvailableMaterial
import util.CategoryRepository

/**
 * refresh is how a result leaves the dialog, and if it is null a save just closes it.
 */
class TodoCatEditDialog(
    val todoCatBean: TodoCatBean? = null,
    val refresh: ((isNew: Boolean, todoCatBean: TodoCatBean) -> Unit)? = null
) :
    BaseBindingDialog<ClassEditDialogBinding>(ClassEditDialogBinding::inflate) {

    /**
     * Only a scratch flag inside afterTextChanged: it is set on a match and reset at once, so it
     * is false between edits.
     */
    var nameChanged = false

    /**
     * null means no icon is chosen, and that null is saved into the bean as its url.
     */
    var selectedIconUrl: String? = null

    var nameList = mutableListOf<String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {

            iconList.layoutManager = GridLayoutManager(requireContext(), 5)
            iconList.adapter = ClassIconAdapter(requireContext(), ::onIconClick).apply {
                listIcon.addAll(CategoryIconLoader.icons(requireContext()))
                // Set before any row binds so the bean's current icon shows its check mark on
                // first draw.
                selectedUrl = todoCatBean?.url
            }
            todoCatBean?.let { bean ->
                nameEdit.setText(bean.name)
                nameWarning.visibility = View.GONE
                // Prefilled counter, for example a bean named "Home" gives "4/5".
                nameCount.text = "${bean.name.length}/5"
                if (bean.url != null) {
                    selectedIcon.visibility = View.VISIBLE
                    Glide.with(requireContext()).load(bean.url).centerCrop().circleCrop().into(selectedIcon)
                    selectedIconUrl = bean.url

                } else {
                    selectedIcon.visibility = View.GONE
                }
            } ?: let {
                nameWarning.visibility = View.GONE
            }

            // Appends on every onViewCreated, and only equality is tested, so repeated names
            // change no result.
            CategoryRepository.getDefaultCategories().forEach {
                nameList.add(it.name)
            }


            nameEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The counter counts the raw text, spaces included, while the duplicate check
                    // below uses the trimmed text.
                    nameCount.text = "${nameEdit.text.toString().length}/5"
                    val nameLength = nameList.size
                    if (nameLength > 0) {
                        for (i in 0 until nameLength) {
                            if (TextUtils.equals(nameList[i], nameEdit.text.toString().trim()) && !TextUtils.equals(
                                    nameList[i],
                                    todoCatBean?.name
                                )
                            ) {
                                nameChanged = true
                                break
                            }
                        }
                    }
                    if (nameChanged) {
                        nameChanged = false
                        nameWarning.visibility = View.VISIBLE
                    } else {
                        nameWarning.visibility = View.GONE
                    }
                }

            })

            cancelButton.setOnClickListener(::onCancelClick)
            saveButton.setOnClickListener(::onSaveClick)

        }
    }

    private fun onIconClick(url: String?) {
        selectedIconUrl = url
        CategoryIconLoader.load(binding.selectedIcon, url)
    }

    private fun onCancelClick(view: View) {
        SoundEffects.playCancel()
        dismiss()
    }

    private fun onSaveClick(view: View) {
        // A name made only of spaces counts as empty, and the save sound is not played.
        if (TextUtils.isEmpty(binding.nameEdit.text.toString().trim())) {
            Toast.makeText(context, "分类名称不能是空哦~", Toast.LENGTH_SHORT).show()
            return
        }
        SoundEffects.playSave()
        val catName = binding.nameEdit.text.toString().trim()
        todoCatBean?.let {
            // With neither name nor icon changed, the dialog closes without calling refresh.
            if (catName == it.name && TextUtils.equals(selectedIconUrl, it.url)) {
                dismiss()
                return
            }
            // While the warning is visible, the dialog stays open, refresh is skipped and the bean
            // keeps its name and url.
            if (binding.nameWarning.visibility != View.VISIBLE) {
                // The passed bean is changed in place before refresh receives it.
                it.name = catName
                it.url = selectedIconUrl
                refresh?.invoke(false, it)
                dismiss()
            }
        } ?: let {
            if (binding.nameWarning.visibility != View.VISIBLE) {
                // The new bean takes the trimmed name and selectedIconUrl, which may be null.
                refresh?.invoke(true, TodoCatBean(catName, selectedIconUrl))
                dismiss()
            }
        }

    }


    /**
     * Shows the icon grid with a check mark on the row whose cover equals selectedUrl, and reports
     * each tap through itemOnClick.
     */
    class ClassIconAdapter(
        private val context: Context,
        private val itemOnClick: (String?) -> Unit,
        private val inflater: LayoutInflater = LayoutInflater.from(context),
    ) : RecyclerView.Adapter<ClassIconAdapter.ClassIconViewHolder>() {

        var listIcon = mutableListOf<UserAvailableMaterial>()
        /**
         * Written during binding whenever a bound row matches selectedUrl; it stays 0 until one
         * does.
         */
        var selectedPosition = 0
        var selectedUrl: String? = null

        private fun onItemClick(position: Int, view: View) {
            // Tapping the already checked icon clears the selection. Otherwise the tapped cover
            // becomes selected and the old row is redrawn to drop its check, for example with row
            // 2 checked, tapping row 4 redraws rows 2 and 4, and binding row 4 sets
            // selectedPosition to 4.
            if (selectedPosition == position && !TextUtils.isEmpty(selectedUrl)) {
                selectedUrl = null
            } else {
                selectedUrl = listIcon[position].cover
                notifyItemChanged(selectedPosition)
            }
            notifyItemChanged(position)
            // Receives null after a deselect, so the preview and selectedIconUrl are cleared too.
            itemOnClick.invoke(selectedUrl)
        }

        override fun getItemCount(): Int {
            return listIcon.size
        }

        override fun onBindViewHolder(holder: ClassIconViewHolder, position: Int) {
            Glide.with(context).load(listIcon[position].cover).centerCrop().circleCrop().into(holder.img)
            // Matching is by URL, so every row that shares the selected cover shows the check.
            if (TextUtils.equals(listIcon[position].cover, selectedUrl)) {
                holder.check.visibility = View.VISIBLE
                selectedPosition = position
            } else {
                holder.check.visibility = View.INVISIBLE
            }
            // The position is captured when the row is bound, and rebinding replaces the listener.
            holder.itemView.setOnClickListener { onItemClick(position, it) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassIconViewHolder {
            return ClassIconViewHolder(inflater.inflate(R.layout.item_class_icon, parent, false))
        }

        class ClassIconViewHolder constructor(
            view: View,
            val img: ImageView = view.findViewById(R.id.class_icon),
            val check: ImageView = view.findViewById(R.id.check_icon)
        ) : RecyclerView.ViewHolder(view)

    }

}
