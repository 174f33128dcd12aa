package app.cache

import android.view.View

/**
 * [ViewProvider] supplies the view it holds, if any.
 */
interface ViewProvider {

    /**
     * Null when no view is held, so callers must check before use.
     */
    fun getView(): View?

}
