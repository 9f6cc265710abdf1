// Stands in for the device's OAID (advertising id) service, absent here: it answers "no id".
package com.galdefen.android.device

import android.content.Context

/**
 * The device's advertising id (OAID); it stays empty.
 */
object DeviceUniqueIdProvider {
    private var oaid = ""

    fun init(context: Context) {
    }

    fun getOaid(): String = oaid
}
