/*
 * Inflates the view binding with the constructor's function in onCreateView and drops it in
 * onDestroyView, so binding is only readable between those two calls; outside them, the !! throws.
 * The coroutine scope lives longer than the view and is cancelled only in onDestroy.
 */
package todo.hbtyapp.plan.activity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** A fragment whose view is a binding made by the passed three-argument inflate; a main-thread scope. */
abstract class BaseBindingFragment<VB : ViewBinding>(
    private val bind: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : Fragment(), CoroutineScope by MainScope() {

    private var _binding: VB? = null
    val binding: VB get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = bind(inflater, container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        // The coroutines are cancelled before super.onDestroy, so none are still running as the
        // fragment finishes its teardown.
        cancel()
        super.onDestroy()
    }
}
