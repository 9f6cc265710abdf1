package com.galdefen.android.device

import android.content.Context

/**
 * The device's advertising id (OAID). The vendor id service that supplies it is an outside service
 * not reached here, so the id stays empty ("no id").
 */
object DeviceUniqueIdProvider {
    private var oaid = ""

    fun init(context: Context) {
    }

    fun getOaid(): String = oaid
}
