/*
 * Wraps the default preferences and stores a tour time for each content folder under "tour_time"
 * plus the folder name; apply saves to disk in the background.
 */
package pl.renbelio.opactwokrzeszow.Preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

@Suppress("DEPRECATION")
object TourTimePreferences {

    fun defaultPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun writeTourTime(prefs: SharedPreferences, time: Long, contentFolder: String) {
        prefs.edit().putLong("tour_time$contentFolder", time).apply()
    }
}
