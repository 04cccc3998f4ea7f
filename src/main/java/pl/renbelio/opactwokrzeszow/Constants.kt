package pl.renbelio.opactwokrzeszow

import pl.renbelio.opactwokrzeszow.models.PointArray

object Constants {
    /** The tour's points, loaded from res/raw/points.json by MainActivity. */
    val listOfTracks = ArrayList<PointArray>()

    /** The ticket lock: 1 at every start, only a good scan sets 0. */
    var ISQRUNLOCK = 1

    /** The tour is a quest whose points unlock. */
    val HAVE_QUEST = true

    /** The tour's content name, which ends the preference keys. */
    val contentFolder = "krzeszow"

    /** The tour's master code: no key is shipped for this purchase check, so no scan equals it. */
    val QRCODE: String? = null
}
