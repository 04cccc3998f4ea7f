package pl.renbelio.opactwokrzeszow.models

/** The database builds it through the no-argument constructor. */
class QrCode(var qrcode: String? = null, var used: Int = 0)
