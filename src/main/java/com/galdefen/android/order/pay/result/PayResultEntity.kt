/*
 * Parcelable carrier of a finished payment's jump path, price, goods name and goods id, passed as
 * an Intent extra to the pay-success screen. writeToParcel and createFromParcel use the same field
 * order.
 */
package com.galdefen.android.order.pay.result

import android.os.Parcel
import android.os.Parcelable

/**
 * 支付结果：商品、实付金额和支付后跳转（联系老师）
 */
data class PayResultEntity(
    val jumpPath: String?,
    val actualPrice: String?,
    val goodsName: String?,
    val goodsId: String?
) : Parcelable {

    /**
     * A new field must be written here and read in createFromParcel at the same position, or every
     * later value shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(jumpPath)
        parcel.writeString(actualPrice)
        parcel.writeString(goodsName)
        parcel.writeString(goodsId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PayResultEntity> {
        override fun createFromParcel(parcel: Parcel) =
            PayResultEntity(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<PayResultEntity?> = arrayOfNulls(size)
    }
}
