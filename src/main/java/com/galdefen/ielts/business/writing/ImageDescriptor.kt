/*
 * Parcelable image entry, a non-null url plus a pixel size, for image lists passed between
 * screens. The fields go into the parcel as string, int, int.
 */
package com.galdefen.ielts.business.writing

import android.os.Parcel
import android.os.Parcelable

/**
 * One image of a list shown by VerticalImageLayout and ImagePreviewActivity, with its pixel size.
 */
data class ImageDescriptor(
    val url: String,
    val imageWidth: Int,
    val imageHeight: Int
) : Parcelable {

    /**
     * A null string read back becomes "", which keeps url non-null. The read order must match
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(imageWidth)
        parcel.writeInt(imageHeight)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The static CREATOR the platform calls to rebuild single instances and typed arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<ImageDescriptor> {
        override fun createFromParcel(parcel: Parcel): ImageDescriptor {
            return ImageDescriptor(parcel)
        }

        override fun newArray(size: Int): Array<ImageDescriptor?> {
            return arrayOfNulls(size)
        }
    }
}
