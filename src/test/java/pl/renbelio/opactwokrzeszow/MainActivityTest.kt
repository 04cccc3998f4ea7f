/*
 * Robolectric tests that drive MainActivity through the QR lock, ticket checks, the point list,
 * details dialogs, search and quest unlocks. Constants and FirebaseDatabase keep process-wide
 * state, so reset clears both after every test, and tests that need the open list set ISQRUNLOCK
 * to 0 before launch. Scans go straight into the BarcodeView's private callback, and idle moves
 * the main looper's clock so delayed work runs.
 */
package pl.renbelio.opactwokrzeszow

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.SearchView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.FirebaseDatabase
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import pl.renbelio.opactwokrzeszow.Preferences.TourTimePreferences
import pl.renbelio.opactwokrzeszow.fragment.ListPageFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Tickets are maps of qrcode and used, keyed by code.
     */
    private val tickets = FirebaseDatabase.getInstance().getReference("/app_kszeszow/qrCode")

    @After
    fun reset() {
        Constants.ISQRUNLOCK = 1
        Constants.listOfTracks.clear()
        FirebaseDatabase.getInstance().getReference("/app_kszeszow").setValue(null)
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun scanner(activity: MainActivity) = activity.findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view)

    /**
     * Reflection reads BarcodeView's private callback; a different object after a scan means the
     * scanner was re-armed.
     */
    private fun scanCallback(activity: MainActivity) =
        BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(scanner(activity).barcodeView) as BarcodeCallback

    /**
     * Wraps the text in a ZXing QR Result with no bytes, points or image, as a decode would
     * deliver it.
     */
    private fun scan(activity: MainActivity, code: String) =
        scanCallback(activity).barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))

    private fun visibility(activity: MainActivity, id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun launchShowsTicketLock() {
        val activity = launch()

        assertEquals(View.VISIBLE, visibility(activity, R.id.list_fragment_qr_wrap))
        assertEquals(View.GONE, visibility(activity, R.id.list_fragment_list))
        // The raw points resource holds five points.
        assertEquals(5, Constants.listOfTracks.size)
        assertEquals("Bazylika Wniebowzięcia NMP", Constants.listOfTracks[0].name)
    }

    @Test
    fun unusedTicketUnlocksList() {
        grantCamera()
        // T1 is unused and T2 is already used.
        tickets.child("T1").setValue(mapOf("qrcode" to "T1", "used" to 0))
        tickets.child("T2").setValue(mapOf("qrcode" to "T2", "used" to 1))
        val activity = launch()

        // Camera is already granted, so the tap starts scanning at once: the progress bar shows
        // and the image hides.
        activity.findViewById<Button>(R.id.list_fragment_qr_button).performClick()
        assertEquals(View.VISIBLE, visibility(activity, R.id.list_fragment_progress_bar))
        assertEquals(View.GONE, visibility(activity, R.id.list_fragment_img))
        val callback = scanCallback(activity)
        scan(activity, "T1")
        idle(1)

        // A good ticket leaves the callback in place, so the scanner is not re-armed.
        assertSame(callback, scanCallback(activity))
        assertEquals(0, Constants.ISQRUNLOCK)
        assertEquals(View.GONE, visibility(activity, R.id.list_fragment_qr_wrap))
        assertEquals(View.VISIBLE, visibility(activity, R.id.list_fragment_list))
        // Only T1 turns used; T2 is untouched.
        assertEquals(mapOf("app_kszeszow" to mapOf("qrCode" to mapOf("T1" to mapOf("qrcode" to "T1", "used" to 1), "T2" to mapOf("qrcode" to "T2", "used" to 1)))), FirebaseDatabase.root)
        // Unlocking stores a tour time under "tour_time" plus the content folder.
        assertEquals(true, TourTimePreferences.defaultPrefs(activity).contains("tour_time" + Constants.contentFolder))
    }

    @Test
    fun ticketErrorsKeepLock() {
        tickets.child("T2").setValue(mapOf("qrcode" to "T2", "used" to 1))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()

        activity.findViewById<Button>(R.id.list_fragment_qr_button).performClick()
        // Without the permission, the tap asks for CAMERA alone and keeps the scanner hidden until
        // the grant and five seconds of looper time.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(View.GONE, scanner(activity).visibility)
        grantCamera()
        idle(5)
        assertEquals(View.VISIBLE, scanner(activity).visibility)

        // An unknown code and a used ticket both keep the lock, and a new callback appears only
        // after a one-second pause.
        for (code in listOf("unknown", "T2")) {
            val callback = scanCallback(activity)
            scan(activity, code)
            assertEquals(1, Constants.ISQRUNLOCK)
            assertEquals(View.VISIBLE, visibility(activity, R.id.list_fragment_qr_wrap))
            assertSame(callback, scanCallback(activity))
            idle(1)
            assertNotSame(callback, scanCallback(activity))
        }

        // No assertions follow: the test fails only if a scan, a denied tap, destroy or the
        // delayed work after it throws.
        scan(activity, "unknown")
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        activity.findViewById<Button>(R.id.list_fragment_qr_button).performClick()
        controller.destroy()
        idle(5)
    }

    private fun rows(activity: MainActivity): List<TextView> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Laying the list out by hand makes it bind its rows now; 5000 pixels fit all five.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun detailsTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?).title

    @Test
    fun browseOpensDetailsOfOpenPoints() {
        Constants.ISQRUNLOCK = 0
        val activity = launch()

        assertEquals(5, rows(activity).size)
        // Row 2 holds a locked point, so its click opens no dialog; row 1 is open.
        rows(activity)[2].performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        rows(activity)[1].performClick()
        assertEquals("Kościół św. Józefa", detailsTitle())
    }

    @Test
    fun searchFiltersByNameInAnyCase() {
        Constants.ISQRUNLOCK = 0
        val activity = launch()
        val search = activity.findViewById<SearchView>(R.id.searchView)

        // Submitting upper-case "JÓZEFA" still finds "Józefa", so the filter ignores case.
        search.setQuery("JÓZEFA", true)
        assertEquals(listOf("2. Kościół św. Józefa"), rows(activity).map { it.text.toString() })
        // Opening a filtered row clears the query and brings back all five rows.
        rows(activity)[0].performClick()

        assertEquals("Kościół św. Józefa", detailsTitle())
        assertEquals("", search.query.toString())
        assertEquals(5, rows(activity).size)
    }

    @Test
    fun storedQuestPointsUnlockWhenPageShows() {
        Constants.ISQRUNLOCK = 0
        val activity = launch()
        assertEquals(listOf(0, 0, 1, 1, 1), Constants.listOfTracks.map { it.lock })

        // Stored ids are lp values as strings; commit writes before onShown reads.
        TourTimePreferences.defaultPrefs(activity).edit().putStringSet("unlock_point" + Constants.contentFolder, setOf("3", "5")).commit()
        (activity.supportFragmentManager.fragments[0] as ListPageFragment).onShown(0)
        // Points 3 and 5 open, and point 4 stays locked because it is not stored.
        assertEquals(listOf(0, 0, 0, 1, 0), Constants.listOfTracks.map { it.lock })
    }
}
