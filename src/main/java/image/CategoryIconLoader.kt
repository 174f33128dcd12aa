package image

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import todo.hbtyapp.plan.network.entities.responses.UserAvailableMaterial

/** Category icons: a category's url is an image address; the icons a user may pick are bundled. */
object CategoryIconLoader {
    private const val ICON_COUNT = 6

    /** Shows the icon at [url]; a category without one shows none. */
    fun load(view: ImageView, url: String?) {
        view.visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!url.isNullOrEmpty()) Glide.with(view).load(url).centerCrop().circleCrop().into(view)
    }

    /** The icons offered when a category is made or edited. */
    fun icons(context: Context): List<UserAvailableMaterial> = (1..ICON_COUNT).map {
        UserAvailableMaterial("e_category_icon_$it", "android.resource://${context.packageName}/drawable/e_category_icon_$it")
    }
}
