/*
 * Thin reader over SharedPreferences; getUnlockPoints copies a stored string set into a list,
 * which is empty when the key is absent.
 */
package pl.renbelio.opactwokrzeszow.Preferences

import android.content.SharedPreferences

class AppPreferences(private val prefs: SharedPreferences) {

    fun has(key: String) = prefs.contains(key)

    fun getUnlockPoints(key: String) = ArrayList(prefs.getStringSet(key, emptySet())!!)
}
