/*
 * Returns true when all listed permissions are granted. Otherwise it requests the whole list and
 * returns false, and the answer arrives later in the activity's onRequestPermissionsResult under
 * requestCode.
 */
package pl.renbelio.opactwokrzeszow.utils

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class ManagePermissions(private val activity: Activity, private val permissions: List<String>, private val requestCode: Int) {

    fun checkPermissions(): Boolean {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) return true
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
        return false
    }
}
