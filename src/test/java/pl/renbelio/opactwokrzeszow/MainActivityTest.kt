package pl.renbelio.opactwokrzeszow

import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchShowsTicketLock() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.list_fragment_qr_wrap).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.list_fragment_list).visibility)
        assertEquals(5, Constants.listOfTracks.size)
        assertEquals("Bazylika Wniebowzięcia NMP", Constants.listOfTracks[0].name)
    }
}
