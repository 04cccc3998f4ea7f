/*
 * Shows a searchable list of tour points, hidden behind a QR scan panel while Constants.ISQRUNLOCK
 * is 1. onCreate builds the adapter; onViewCreated attaches it to the RecyclerView and calls
 * onShown, which shows either the scan panel or the list. When a quest is active, onShown also
 * clears the lock on points whose lp values are stored in preferences. The scan button runs
 * openCamera, which retries every five seconds until permission is granted, then initBarCodeScan;
 * a matching code records the tour time, sets ISQRUNLOCK to 0 and calls onShown again. Search text
 * filters Constants.listOfTracks and refills the adapter through initAdapter.
 */
package pl.renbelio.opactwokrzeszow.fragment

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SearchView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.camera.CameraSettings

import java.util.ArrayList

import pl.renbelio.opactwokrzeszow.Adapters.RecyclerTrackAdapter
import pl.renbelio.opactwokrzeszow.BaseView.BaseFragment
import pl.renbelio.opactwokrzeszow.Constants
import pl.renbelio.opactwokrzeszow.MainActivity
import pl.renbelio.opactwokrzeszow.Preferences.TourTimePreferences
import pl.renbelio.opactwokrzeszow.R
import pl.renbelio.opactwokrzeszow.models.PointArray
import pl.renbelio.opactwokrzeszow.models.QrCode
import pl.renbelio.opactwokrzeszow.utils.ManagePermissions

@Suppress("DEPRECATION")
class ListPageFragment : BaseFragment() {

    override val layout = R.layout.fragment_list
    /**
     * Set only in openCamera, so it must not be read before the scan button has been pressed.
     */
    private lateinit var managePermissions: ManagePermissions
    /**
     * Reassigned in the scan callback, first to the whole code list and then to the matched code's
     * child.
     */
    private lateinit var database: DatabaseReference

    private lateinit var adapter: RecyclerTrackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built in onCreate, before any view exists, so onViewCreated can attach it and onShown
        // can fill it.
        adapter = RecyclerTrackAdapter(object : RecyclerTrackAdapter.TrackListener {
            override fun onTrackSelected(position: Int) {
                // A null mainActivity skips opening details, but the search is still reset below.
                mainActivity?.onOpenDetails(position)

                hideKeyboard(this@ListPageFragment)
                // Clearing the query fires onQueryTextChange with an empty string, which matches
                // every name and so restores the full list.
                requireView().findViewById<SearchView>(R.id.searchView).setQuery("",false)
                requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // The double-bang throws if the fragment is not attached to a context.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context!!.applicationContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // onShown reads views through requireView, so it can only run once the view exists.
        onShown(0)
        initSearchView()
    }

    private fun initSearchView() {
        // Tapping anywhere on the collapsed SearchView expands it, not just tapping its icon.
        requireView().findViewById<SearchView>(R.id.searchView).setOnClickListener {
            requireView().findViewById<SearchView>(R.id.searchView).setIconified(false)
        }

        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // The match ignores case, so "ABB" matches "Abbey"; a null name throws on the
                // double-bang.
                initAdapter(Constants.listOfTracks.filter { it.name!!.contains(query, true) })
                hideKeyboard(this@ListPageFragment)
                // Returning false lets the SearchView carry on with its default handling after
                // filtering.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Filters on every keystroke, so the list follows the typed text live.
                initAdapter(Constants.listOfTracks.filter { it.name!!.contains(newText, true) })
                return false
            }
        })
    }

    override fun onShown(position: Int) {
        try {
            // ISQRUNLOCK is global state; 1 shows the scan panel and hides the list, and the scan
            // callbacks reset it to 0.
            if (Constants.ISQRUNLOCK == 1){
                requireView().findViewById<LinearLayout>(R.id.list_fragment_qr_wrap).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.list_fragment_list).visibility = View.GONE

                // The listener is set again on every call while the panel is shown, replacing the
                // previous one.
                requireView().findViewById<Button>(R.id.list_fragment_qr_button).setOnClickListener {
                    // Shows the progress bar in place of the image until the scanner starts;
                    // initBarCodeScan reverses this if setup throws.
                    requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.GONE

                    openCamera()
                }
            }else{
                requireView().findViewById<LinearLayout>(R.id.list_fragment_qr_wrap).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.list_fragment_list).visibility = View.VISIBLE

                if (Constants.HAVE_QUEST) {
                    Log.e("unlock_point", preferences.has("unlock_point" + Constants.contentFolder).toString())
                    // Stored unlocks are kept per content folder, so the key combines the fixed
                    // prefix with Constants.contentFolder.
                    val unlockPointsList: ArrayList<String> = preferences.getUnlockPoints("unlock_point" + Constants.contentFolder)

                    if (preferences.has("unlock_point" + Constants.contentFolder)) {
                        for (point in Constants.listOfTracks) {
                            for (lp in unlockPointsList) {
                                // Each stored entry is parsed as an integer, so a stored "3"
                                // unlocks the point whose lp is 3; lock changes are made directly
                                // on the shared track objects.
                                if (lp.toInt() == point.lp) {
                                    point.lock = 0
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.IllegalStateException) {
        } catch (e: java.io.IOException) {
        } catch (e: java.lang.IllegalArgumentException) {
        } catch (e: java.lang.SecurityException) {
        } catch (e: java.lang.Exception) {
        }catch (e: Error) {
        }

        // Runs after the try block whether or not it threw, so the list is always refilled from
        // Constants.listOfTracks, lock changes included.
        initAdapter(Constants.listOfTracks)
    }

    private fun openCamera() {
        // Firebase is initialised here, before the scan callback can query the database.
        FirebaseApp.initializeApp(context!!)
        managePermissions = ManagePermissions(mainActivity!!, listOf(Manifest.permission.CAMERA ), 123)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (managePermissions.checkPermissions())
                initBarCodeScan()
            else{
                // Without permission, openCamera tries again every 5000 ms for as long as the
                // fragment has a view.
                Handler().postDelayed({
                    // The view check stops the retry once the view is destroyed, since later steps
                    // call requireView.
                    if (view != null) openCamera()
                }, 5000)
            }
        }
    }

    private fun initBarCodeScan() {
        try {
            requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).visibility = View.VISIBLE
            val configurator = CameraSettings()
            configurator.requestedCameraId = 0

            // The camera settings are applied before resume so the scanner opens with them.
            requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).barcodeView.setCameraSettings(configurator)
            requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).resume()
            // decodeSingle delivers one result and then stops, so every rejected code has to
            // re-arm scanning by calling initBarCodeScan again.
            requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).decodeSingle(object : BarcodeCallback {
                override fun barcodeResult(result: BarcodeResult) {
                    // Text equal to Constants.QRCODE unlocks the tour right away, without checking
                    // the database.
                    if (result.text == Constants.QRCODE){
                        requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).pause()
                        // Stores the current time in milliseconds against the current content
                        // folder.
                        TourTimePreferences.writeTourTime(TourTimePreferences.defaultPrefs(context!!), System.currentTimeMillis(), Constants.contentFolder)
                        Constants.ISQRUNLOCK = 0
                        // With ISQRUNLOCK now 0, onShown takes its list branch, hides the scan
                        // panel and fills the list.
                        onShown(0)
                    }else{
                        // Any other code is looked up among the unused codes stored in Firebase
                        val qrcodeCode = result.text

                        database = FirebaseDatabase.getInstance().getReference("/app_kszeszow/qrCode")
                        Log.e("qrdata", database.toString())

                        // Reads the whole code list once rather than listening for later changes.
                        database.addListenerForSingleValueEvent(object: ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {}
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                // If the snapshot is empty or no code matches, control falls
                                // through to the pause and rescan below.
                                if (dataSnapshot.exists()) {
                                    try {
                                        for (qrCodeSnapshot in dataSnapshot.children) {
                                            val qrCode = qrCodeSnapshot.getValue(QrCode::class.java)!!
                                            // A code is accepted only when its text equals the
                                            // scan and its used field is 0.
                                            if (qrCode.qrcode == qrcodeCode && qrCode.used == 0) {
                                                database = FirebaseDatabase.getInstance().getReference("/app_kszeszow/qrCode").child(qrcodeCode)
                                                // Writes used = 1 under the child keyed by the
                                                // scanned text, so the same code fails the used == 0
                                                // check afterwards.
                                                database.child("used").setValue(1)
                                                requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).pause()
                                                TourTimePreferences.writeTourTime(TourTimePreferences.defaultPrefs(context!!), System.currentTimeMillis(), Constants.contentFolder)
                                                Constants.ISQRUNLOCK = 0
                                                onShown(0)
                                                // Returning here skips the pause and rescan that
                                                // follow the loop.
                                                return
                                            }
                                        }
                                    } catch (e: Error) {
                                        // Only an Error is caught here; anything it interrupts
                                        // ends in the same pause and rescan as an unmatched code.
                                        Log.e("Erorr Firebase", "CodeScreenActivity")
                                    }
                                }
                                // Pauses the camera and re-arms decoding one second later, as long
                                // as the view still exists.
                                requireView().findViewById<DecoratedBarcodeView>(R.id.list_fragment_qr_scanner_view).pause()
                                Handler().postDelayed({
                                    if (view != null) initBarCodeScan()
                                }, 1000)
                            }
                        })
                    }
                }
                override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
            })
        }catch (e: java.lang.IllegalStateException) {
            // Any failure during scanner setup hides the progress bar and restores the image,
            // undoing what the button click did.
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: java.io.IOException) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: java.lang.IllegalArgumentException) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: java.lang.SecurityException) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        } catch (e: java.lang.Exception) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        }catch (e: Error) {
            requireView().findViewById<ProgressBar>(R.id.list_fragment_progress_bar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.list_fragment_img).visibility = View.VISIBLE
        }
    }

    /**
     * Every display change goes through here: the initial list, search filters and unlock updates.
     */
    private fun initAdapter(listOfTracks: List<PointArray>) {
        // Clears the items and refills them in place, then asks for a full rebind because
        // individual positions are not tracked.
        adapter.items.clear()
        adapter.items.addAll(listOfTracks)
        adapter.notifyDataSetChanged()
    }
}
