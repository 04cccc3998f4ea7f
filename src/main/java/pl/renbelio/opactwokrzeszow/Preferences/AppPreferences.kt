package pl.renbelio.opactwokrzeszow.Preferences

import android.content.SharedPreferences

/** The app's default preferences as the fragments read them. */
class AppPreferences(private val prefs: SharedPreferences) {

    fun has(key: String) = prefs.contains(key)

    /** The point numbers stored under the key as a string set; empty when none. */
    fun getUnlockPoints(key: String) = ArrayList(prefs.getStringSet(key, emptySet())!!)
}
