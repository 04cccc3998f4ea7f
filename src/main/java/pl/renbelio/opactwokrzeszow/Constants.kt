/*
 * Process-wide state: the tour points parsed by MainActivity and the QR lock flag, 1 while locked
 * and 0 once unlocked.
 */
package pl.renbelio.opactwokrzeszow

import pl.renbelio.opactwokrzeszow.models.PointArray

object Constants {
    val listOfTracks = ArrayList<PointArray>()
    var ISQRUNLOCK = 1
    val HAVE_QUEST = true
    val contentFolder = "krzeszow"

    /** The tour's master code: no key is shipped for this purchase check, so no scan equals it. */
    val QRCODE: String? = null
}
