/*
 * One tour point: its ordinal lp, its name and its lock, where 0 means open.
 */
package pl.renbelio.opactwokrzeszow.models

class PointArray(var lp: Int, var name: String?, var lock: Int)
