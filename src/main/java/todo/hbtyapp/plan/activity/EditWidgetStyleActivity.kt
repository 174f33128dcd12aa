/*
 * Lets the user restyle one home-screen widget config, picked by the intent data path, and save
 * it. onCreate reads that path into styleType, then refreshPreview loads the matching WidgetConfig
 * from AppHolder into the shared widget field and draws the preview. The color list, style list,
 * style tabs, side tabs and alpha bar each write their change into that same widget object and
 * update the preview at once. saveAndFinish passes the edited object back to the AppHolder save
 * method for the same type and closes the screen. refreshPreview must run before the adapters are
 * built, because their initial selections are read from widget.
 */
package todo.hbtyapp.plan.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.ActivityWidgetStyleEditBinding
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.widget.AlphaRenderLevelBar
import model.StyleItem
import model.WidgetConfig

class EditWidgetStyleActivity : BaseActivity<ActivityWidgetStyleEditBinding>
    (ActivityWidgetStyleEditBinding::inflate),AlphaRenderLevelBar.LevelObserver {
    /**
     * Config being edited. It stays null until refreshPreview loads it, and stays null if
     * styleType matches no type constant; most handlers then skip their writes through the safe
     * calls.
     */
    var widget: WidgetConfig? = null
    /**
     * Compared against the companion constants to choose which config to load, which style list to
     * show and which save method to call. onCreate overwrites it with the intent data path, which
     * may be null.
     */
    private var styleType: String? = SMALL_TYPE
    /**
     * Style lists, one per widget type. StyleAdapter shows each item's thumbnail, and a tap shows
     * its preview; the list index plus one is stored as WidgetConfig.style.
     */
    private val smallStyles = listOf(
        StyleItem(
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one
        ),
        StyleItem(
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one
        )
    )
    private val smallTwoStyles = listOf(
        StyleItem(
            R.mipmap.bg_small_img_two,
            R.mipmap.bg_small_img_two,
            R.mipmap.bg_small_img_two
        ),
        StyleItem(
            R.mipmap.bg_small_img_two,
            R.mipmap.bg_small_img_two,
            R.mipmap.bg_small_img_two
        )
    )

    private val middleStyles = listOf(
        StyleItem(
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one
        ),
        StyleItem(
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one
        )
    )
    private val middleTwoStyles = listOf(
        StyleItem(
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one
        ),
        StyleItem(
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one,
            R.mipmap.bg_small_img_one
        )
    )
    private val bigStyles = listOf(
        StyleItem(
            R.mipmap.activity_edit_imgbig_tstyle1,
            R.mipmap.activity_edit_imgbig_tstyle1,
            R.mipmap.activity_edit_imgbig_tstyle1
        ),
        StyleItem(
            R.mipmap.activity_edit_imgbig_tstyle2,
            R.mipmap.activity_edit_imgbig_tstyle2,
            R.mipmap.activity_edit_imgbig_tstyle2
        )
    )
    private val bigTwoStyles = listOf(
        StyleItem(
            R.mipmap.activity_edit_two_imgbig_tstyle1,
            R.mipmap.activity_edit_two_imgbig_tstyle1,
            R.mipmap.widget_big_two_style1
        ),
        StyleItem(
            R.mipmap.activity_edit_two_imgbig_tstyle2,
            R.mipmap.activity_edit_two_imgbig_tstyle2,
            R.mipmap.activity_edit_two_imgbig_tstyle2
        ),
    )

    // Color swatch resource mapped to the widget background drawable it applies
    var colorMap = mapOf(
        R.color.widget_bg0 to R.drawable.widget0,
        R.color.widget_bg1 to R.drawable.widget_white_bg,
        R.color.widget_bg2 to R.drawable.widget_purple_bg,
        R.color.widget_bg3 to R.drawable.widget_yellow_bg,
        R.color.widget_bg4 to R.drawable.widget_blue_bg,
        R.color.widget_bg5 to R.drawable.widget_orange_bg,
        R.color.widget_bg6 to R.drawable.widget_pink_bg,
        R.color.widget_bg7 to R.drawable.widget_green_bg
    )

    /**
     * Horizontal list of color swatches built from a map. Items follow the map's key order, which
     * a Kotlin mapOf keeps as insertion order, so index i is the i-th entry in colorMap.
     */
    class ColorAdapter(
        val context: Context?,
        val map: Map<Int, Int>?,
        val funItem: (Int) -> Unit,
        private val inflater: LayoutInflater = LayoutInflater.from(context),
    ) : RecyclerView.Adapter<ColorAdapter.ColorView>() {

        class ColorView(
            view: View,
            val image: ImageView = view.findViewById(R.id.image),
            val frame: ImageView = view.findViewById(R.id.frame)
        ) : RecyclerView.ViewHolder(view)
        // Adapter index of the framed swatch. It is -1 when the saved colorKey is not a key, so no
        // swatch is framed.
        var selectedPosition: Int = 0

        // Throws if the map was passed as null.
        override fun getItemCount(): Int = map!!.size
        override fun onBindViewHolder(holder: ColorView, position: Int) {
            // The first entry shows a fixed widget0 image instead of its own key resource.
            if (position == 0) {
                holder.image.setImageResource(R.mipmap.widget0)
            }else{
                holder.image.setImageResource(map!!.keys.toList()[position])
            }
            holder.frame.isVisible = selectedPosition == position
            // A tap passes the key to the callback, then redraws the old and the new selected rows
            // so only the new one shows its frame. The two notify calls must come before and after
            // the assignment to reach both rows.
            holder.itemView.setOnClickListener {
                SoundEffects.playClick()
                funItem(map!!.keys.toList()[position])
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                notifyItemChanged(selectedPosition)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ColorView =
            ColorView(inflater.inflate(R.layout.edit_widget_color_item, parent, false))
    }

    /**
     * Horizontal list of StyleItems for one widget type. The callback gets both the item and its
     * index, so the activity can show the preview and store the index.
     */
    class StyleAdapter(
        val context: Context?,
        val funItem: (StyleItem, Int) -> Unit,
        private val inflater: LayoutInflater = LayoutInflater.from(context),

        ) : RecyclerView.Adapter<StyleAdapter.StyleView>() {

        /**
         * Placeholder items. onCreate clears them and adds the list for the current type.
         */
        var items: MutableList<StyleItem> =
            mutableListOf(
                StyleItem(R.mipmap.logo, R.mipmap.logo, R.mipmap.logo),
                StyleItem(R.mipmap.logo, R.mipmap.logo, R.mipmap.logo)
            )

        /**
         * Starts at the first item. onCreate moves it to the saved style minus one before the
         * adapter is attached.
         */
        var selectedPosition: Int = 0

        override fun getItemCount(): Int = items.size
        override fun onBindViewHolder(holder: StyleView, position: Int) {
            holder.image.setImageResource(items[position].thumbnail)
            holder.frame.isVisible = selectedPosition == position
            holder.itemView.setOnClickListener {
                SoundEffects.playClick()
                funItem(items[position], position)
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                notifyItemChanged(selectedPosition)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): StyleView =
            StyleView(inflater.inflate(R.layout.edit_widget_color_item, parent, false))

        class StyleView(
            view: View,
            val image: ImageView = view.findViewById(R.id.image),
            val frame: ImageView = view.findViewById(R.id.frame)
        ) : RecyclerView.ViewHolder(view)


    }

    /**
     * Styles the two style tabs so they match styleTab. true highlights secondStyleTab, which
     * writes index 1, and false highlights firstStyleTab, which writes index 0.
     */
    private fun setLeftSelected(selected: Boolean) {
        if (selected) {
            binding.secondStyleTab.setBackgroundResource(R.drawable.edit_widget_content_bg)
            binding.secondStyleTab.setTextColor(Color.parseColor("#ffffff"))

            binding.firstStyleTab.setBackgroundResource(0)
            binding.firstStyleTab.setTextColor(Color.parseColor("#28292F"));
        } else {
            binding.firstStyleTab.setBackgroundResource(R.drawable.edit_widget_content_bg)
            binding.firstStyleTab.setTextColor(Color.parseColor("#ffffff"));

            binding.secondStyleTab.setBackgroundResource(0)
            binding.secondStyleTab.setTextColor(Color.parseColor("#28292F"));
        }
    }

    /**
     * Styles the two side tabs from isLeftTabSelected. true highlights leftTab and false
     * highlights rightTab; the tab that is not chosen loses its background and gets the other text
     * color.
     */
    private fun setRightSelected(selected: Boolean) {
        if (!selected) {
            binding.rightTab.setBackgroundResource(R.drawable.edit_widget_content_bg)
            binding.rightTab.setTextColor(Color.parseColor("#ffffff"))

            binding.leftTab.setBackgroundResource(0)
            binding.leftTab.setTextColor(Color.parseColor("#28292F"));
        } else {
            binding.leftTab.setBackgroundResource(R.drawable.edit_widget_content_bg)
            binding.leftTab.setTextColor(Color.parseColor("#ffffff"));

            binding.rightTab.setBackgroundResource(0)
            binding.rightTab.setTextColor(Color.parseColor("#28292F"));
        }
    }

    private fun onCloseClick(view: View) {
        SoundEffects.playClick()
        onBackPressed()
    }

    /**
     * Repeats the styling from setLeftSelected(false) and then records style tab 0 on the widget.
     */
    private fun onFirstStyleTabClick(view: View) {
        SoundEffects.playClick()
        binding.firstStyleTab.setBackgroundResource(R.drawable.edit_widget_content_bg)
        binding.firstStyleTab.setTextColor(Color.parseColor("#ffffff"))

        binding.secondStyleTab.setBackgroundResource(0)
        binding.secondStyleTab.setTextColor(Color.parseColor("#28292F"));
        setStyleIndex(0)
    }

    private fun onSecondStyleTabClick(view: View) {
        SoundEffects.playClick()
        binding.secondStyleTab.setBackgroundResource(R.drawable.edit_widget_content_bg)
        binding.secondStyleTab.setTextColor(Color.parseColor("#ffffff"))

        binding.firstStyleTab.setBackgroundResource(0)
        binding.firstStyleTab.setTextColor(Color.parseColor("#28292F"));
        setStyleIndex(1)
    }

    /**
     * Highlights rightTab and clears the flag. widget!! throws if no config was loaded.
     */
    private fun onRightTabClick(view: View) {
        SoundEffects.playClick()
        setRightSelected(false)

        widget!!.isLeftTabSelected = false
    }

    private fun onLeftTabClick(view: View) {
        SoundEffects.playClick()
        setRightSelected(true)
        widget!!.isLeftTabSelected = true
    }

    private fun onSaveClick(view: View) {
        SoundEffects.playClick()
        saveAndFinish()
    }

    /**
     * Replaces widget with the stored config for styleType and redraws the preview. The preview
     * image changes only when style is 1 or 2; any other style leaves the image already in the
     * layout. The middle and small-two types also hide the extra option views, and middle-two
     * hides the secondary panel too.
     */
    private fun refreshPreview() {
        when (styleType) {
            BIG_TYPE -> {
                widget = AppHolder.loadBigWidget()
                val current = widget
                when (current?.style) {
                    1, 2 -> binding.previewImage.setImageResource(R.mipmap.bg_big_img_one)
                }
            }

            BIG_TWO_TYPE -> {
                widget = AppHolder.loadBigTwoWidget()
                val current = widget
                when (current?.style) {
                    1, 2 -> binding.previewImage.setImageResource(R.mipmap.bg_big_img_two)
                }
            }

            MIDDLE_TYPE -> {
                binding.extraOptionsPanel.isGone = true
                binding.extraOptionsSection.isGone = true
                widget = AppHolder.loadMiddleWidget()
                val current = widget
                when (current?.style) {
                    1, 2 -> binding.previewImage.setImageResource(R.mipmap.bg_midd_img_one)
                }
            }

            MIDDLE_TWO_TYPE -> {
                binding.extraOptionsPanel.isGone = true
                binding.extraOptionsSection.isGone = true
                binding.secondaryOptionsPanel.isGone = true
                widget = AppHolder.loadMiddleTwoWidget()
                val current = widget
                when (current?.style) {
                    1, 2 -> binding.previewImage.setImageResource(R.mipmap.bg_middle_img_two)
                }
            }

            SMALL_TYPE -> {
                widget = AppHolder.loadSmallWidget()
                val current = widget
                when (current?.style) {
                    1, 2 -> binding.previewImage.setImageResource(R.mipmap.bg_small_img_one)
                }
            }

            SMALL_TWO_TYPE -> {
                binding.extraOptionsPanel.isGone = true
                binding.extraOptionsSection.isGone = true
                widget = AppHolder.loadSmallTwoWidget()
                val current = widget
                when (current?.style) {
                    1, 2 -> binding.previewImage.setImageResource(R.mipmap.bg_small_img_two)
                }
            }
        }
        // Chooses the preview background. widget0 is drawn as the transparent drawable. One of the
        // seven colored drawables is drawn as stored. Anything else, including a null widget,
        // falls back to the white drawable.
        if (widget?.background == R.drawable.widget0) {
            binding.previewBackground.setBackgroundResource(R.drawable.widget_transparent)
        } else if (widget?.background in setOf(
                R.drawable.widget_white_bg,
                R.drawable.widget_blue_bg,
                R.drawable.widget_purple_bg,
                R.drawable.widget_pink_bg,
                R.drawable.widget_green_bg,
                R.drawable.widget_yellow_bg,
                R.drawable.widget_orange_bg,
            )
        ) {
            widget?.background?.let { binding.previewBackground.setBackgroundResource(it) }
        } else {
            binding.previewBackground.setBackgroundResource(R.drawable.widget_white_bg)
        }
        // Sets the bar and the preview from the saved alpha. For example, alphaLevel 30 gives bar
        // level 0.3 and preview alpha 0.7, so a higher level gives a more transparent background.
        widget?.let {
            binding.alphaBar.level = it.alphaLevel / 100f
            binding.previewBackground.alpha =  1 - it.alphaLevel / 100f
            // Restores both tab groups from the config so the highlights match the stored values.
            setLeftSelected(widget?.styleTab == 1)
            setRightSelected(it.isLeftTabSelected)
        }

    }

    /**
     * Records which style tab is chosen. This does nothing while widget is null.
     */
    private fun setStyleIndex(index: Int) {
        widget?.styleTab = index
    }

    /**
     * Passes the edited widget, possibly null, to the AppHolder save method for styleType. An
     * unknown type saves nothing, but the activity still finishes.
     */
    private fun saveAndFinish() {
        when (styleType) {
            BIG_TYPE -> {
                AppHolder.saveBigWidget(widget);
            }

            MIDDLE_TYPE -> {
                AppHolder.saveMiddleWidget(widget);
            }

            SMALL_TYPE -> {
                AppHolder.saveSmallWidget(widget);
            }

            MIDDLE_TWO_TYPE -> {
                AppHolder.saveMiddleTwoWidget(widget);
            }

            SMALL_TWO_TYPE -> {
                AppHolder.saveSmallTwoWidget(widget);
            }

            BIG_TWO_TYPE -> {
                AppHolder.saveBigTwoWidget(widget);
            }


        }
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The raw data path selects the widget type. A missing Uri gives null, which matches no
        // constant.
        styleType = intent.data?.path
        Log.e("TYPE",styleType.toString())
        binding.closeButton.setOnClickListener { onCloseClick(it) }
        binding.alphaBar.setLevelObserver(this)
        // Must come before both adapters are created, because their selected positions are read
        // from the loaded widget.
        refreshPreview()
        binding.colorList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // A swatch tap looks up its drawable in colorMap and stores it as the widget background.
        // widget0 is previewed with the transparent drawable but saved as widget0, so
        // refreshPreview maps it the same way later. The key is stored as colorKey so the
        // selection can be restored.
        var colorAdapter = ColorAdapter(this, colorMap, {
            colorMap[it]?.let { background ->
                if (background == R.drawable.widget0){
                    binding.previewBackground.setBackgroundResource(R.drawable.widget_transparent)
                }else{
                    binding.previewBackground.setBackgroundResource(background)
                }
                widget?.background = background
            }

            widget?.let { w -> w.colorKey = it }
        })
        // Turns the saved colorKey into an adapter index through the same key order the adapter
        // uses. A null widget gives -1, and indexOf then returns -1.
        colorAdapter.selectedPosition = colorAdapter.map!!.keys.toList()
            .indexOf(widget?.colorKey ?: -1)
        binding.colorList.adapter = colorAdapter
        binding.styleList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // A tap shows the item's preview image and stores the one-based style. For example, a tap
        // on index 1 stores style 2, which refreshPreview and the selection below treat as that
        // second item.
        val styleAdapter = StyleAdapter(this, { item, position ->
            binding.previewImage.setImageResource(item.preview)
            widget?.style = position + 1
        })
        // Removes the placeholder items before adding the list for this type. An unmatched type
        // leaves the list empty.
        styleAdapter.items.clear()
        // Style values below 1 leave the default selection at index 0.
        if ( widget != null && widget!!.style >= 1) {
            styleAdapter.selectedPosition = widget!!.style - 1
        }

        when (styleType) {
            BIG_TYPE -> {
                styleAdapter.items.addAll(bigStyles)

            }

            MIDDLE_TYPE -> {
                styleAdapter.items.addAll(middleStyles)

            }

            SMALL_TYPE -> {
                styleAdapter.items.addAll(smallStyles)

            }

            MIDDLE_TWO_TYPE -> {
                styleAdapter.items.addAll(middleTwoStyles)
            }

            SMALL_TWO_TYPE -> {
                styleAdapter.items.addAll(smallTwoStyles)
            }

            BIG_TWO_TYPE -> {
                styleAdapter.items.addAll(bigTwoStyles)
            }

        }
        binding.styleList.adapter = styleAdapter
        binding.firstStyleTab.setOnClickListener { onFirstStyleTabClick(it) }
        binding.secondStyleTab.setOnClickListener { onSecondStyleTabClick(it) }
        binding.rightTab.setOnClickListener { onRightTabClick(it) }
        binding.leftTab.setOnClickListener { onLeftTabClick(it) }
        binding.saveButton.setOnClickListener { onSaveClick(it) }

    }

    /**
     * Detaches the activity from the alpha bar so the bar keeps no reference to it after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.alphaBar.setLevelObserver(null)
    }

    /**
     * Truncates the level to an int before storing it, for example 42.7 becomes 42, and then sets
     * preview alpha to 1 - 42/100 = 0.58. widget!! throws if a level change arrives while no
     * config is loaded.
     */
    override fun onLevelChanged(level: Float, fromUser: Boolean, ended: Boolean) {
        widget?.alphaLevel = level.toInt();
        binding.previewBackground.alpha =  1 - widget!!.alphaLevel / 100f
    }

    /**
     * Values compared against the intent data path. Each one picks a load method, a style list and
     * a save method.
     */
    companion object {
        const val SMALL_TYPE = "type/small"
        const val MIDDLE_TYPE = "type/middle"
        const val BIG_TYPE = "type/big"

        const val SMALL_TWO_TYPE = "type/smallTwo"
        const val MIDDLE_TWO_TYPE = "type/middleTwo"
        const val BIG_TWO_TYPE = "type/bigTwo"
    }
}
