package pl.renbelio.opactwokrzeszow.models

/** A point of the tour: its number, its name and its lock (1 locked, 0 open). */
class PointArray(var lp: Int, var name: String?, var lock: Int)
