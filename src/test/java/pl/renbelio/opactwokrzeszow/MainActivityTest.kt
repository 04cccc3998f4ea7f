package pl.renbelio.opactwokrzeszow

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.Button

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
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import pl.renbelio.opactwokrzeszow.Preferences.TourTimePreferences

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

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

    private fun scanCallback(activity: MainActivity) =
        BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(scanner(activity).barcodeView) as BarcodeCallback

    private fun scan(activity: MainActivity, code: String) =
        scanCallback(activity).barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))

    private fun visibility(activity: MainActivity, id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun launchShowsTicketLock() {
        val activity = launch()

        assertEquals(View.VISIBLE, visibility(activity, R.id.list_fragment_qr_wrap))
        assertEquals(View.GONE, visibility(activity, R.id.list_fragment_list))
        assertEquals(5, Constants.listOfTracks.size)
        assertEquals("Bazylika Wniebowzięcia NMP", Constants.listOfTracks[0].name)
    }

    @Test
    fun unusedTicketUnlocksList() {
        grantCamera()
        tickets.child("T1").setValue(mapOf("qrcode" to "T1", "used" to 0))
        val activity = launch()

        activity.findViewById<Button>(R.id.list_fragment_qr_button).performClick()
        assertEquals(View.VISIBLE, visibility(activity, R.id.list_fragment_progress_bar))
        assertEquals(View.GONE, visibility(activity, R.id.list_fragment_img))
        scan(activity, "T1")

        assertEquals(0, Constants.ISQRUNLOCK)
        assertEquals(View.GONE, visibility(activity, R.id.list_fragment_qr_wrap))
        assertEquals(View.VISIBLE, visibility(activity, R.id.list_fragment_list))
        assertEquals(mapOf("app_kszeszow" to mapOf("qrCode" to mapOf("T1" to mapOf("qrcode" to "T1", "used" to 1)))), FirebaseDatabase.root)
        assertEquals(true, TourTimePreferences.defaultPrefs(activity).contains("tour_time" + Constants.contentFolder))
    }

    @Test
    fun ticketErrorsKeepLock() {
        tickets.child("T2").setValue(mapOf("qrcode" to "T2", "used" to 1))
        val activity = launch()

        activity.findViewById<Button>(R.id.list_fragment_qr_button).performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(View.GONE, scanner(activity).visibility)
        grantCamera()
        idle(5)
        assertEquals(View.VISIBLE, scanner(activity).visibility)

        for (code in listOf("unknown", "T2")) {
            val callback = scanCallback(activity)
            scan(activity, code)
            assertEquals(1, Constants.ISQRUNLOCK)
            assertEquals(View.VISIBLE, visibility(activity, R.id.list_fragment_qr_wrap))
            assertSame(callback, scanCallback(activity))
            idle(1)
            assertNotSame(callback, scanCallback(activity))
        }
    }
}
