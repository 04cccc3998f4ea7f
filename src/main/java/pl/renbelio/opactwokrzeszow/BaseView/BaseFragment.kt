/*
 * Base for screens that inflate a layout named by the subclass, reach their MainActivity host and
 * read app preferences; onShown is an empty hook that subclasses override.
 */
package pl.renbelio.opactwokrzeszow.BaseView

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import pl.renbelio.opactwokrzeszow.MainActivity
import pl.renbelio.opactwokrzeszow.Preferences.AppPreferences
import pl.renbelio.opactwokrzeszow.Preferences.TourTimePreferences

abstract class BaseFragment : Fragment() {

    abstract val layout: Int

    /**
     * Null while the fragment is detached or hosted by another activity.
     */
    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * Builds a new AppPreferences over the default preferences on each read; requireContext throws
     * when the fragment is detached.
     */
    val preferences: AppPreferences
        get() = AppPreferences(TourTimePreferences.defaultPrefs(requireContext()))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    open fun onShown(position: Int) {}

    fun hideKeyboard(fragment: Fragment) {
        // Does nothing when the fragment has no view.
        val view = fragment.view ?: return
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
