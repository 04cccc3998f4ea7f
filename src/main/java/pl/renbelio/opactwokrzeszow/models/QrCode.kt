package pl.renbelio.opactwokrzeszow.models

/** A ticket code as the database stores it; the database builds it through the no-argument constructor. */
class QrCode(var qrcode: String? = null, var used: Int = 0)
