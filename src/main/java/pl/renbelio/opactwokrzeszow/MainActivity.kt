/*
 * Loads the tour points from the raw points JSON into Constants.listOfTracks and shows
 * ListPageFragment full-screen; onOpenDetails shows a dialog titled with a point's name.
 */
package pl.renbelio.opactwokrzeszow

import android.app.AlertDialog
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import org.json.JSONArray

import pl.renbelio.opactwokrzeszow.fragment.ListPageFragment
import pl.renbelio.opactwokrzeszow.models.PointArray

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // listOfTracks outlives the activity, so parsing again on re-creation would duplicate
        // every point.
        if (Constants.listOfTracks.isEmpty()) {
            val points = JSONArray(resources.openRawResource(R.raw.points).bufferedReader().use { it.readText() })
            for (i in 0 until points.length()) {
                val point = points.getJSONObject(i)
                Constants.listOfTracks.add(PointArray(point.getInt("lp"), point.getString("name"), point.getInt("lock")))
            }
        }

        // On re-creation the restored fragment is kept rather than replaced.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ListPageFragment()).commit()
        }
    }

    /**
     * position indexes Constants.listOfTracks, as the adapter reports it.
     */
    fun onOpenDetails(position: Int) {
        AlertDialog.Builder(this)
            .setTitle(Constants.listOfTracks[position].name)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
