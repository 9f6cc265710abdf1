/*
 * Holds one video's size, play time, URLs and title, and implements Parcelable so it can be passed
 * in intents and bundles.
 */
package com.galdefen.ielts.business.writing

import android.os.Parcel
import android.os.Parcelable

data class Video(
    val size: Long = 0,
    val playTime: Int = 0,
    val videoUrl: String,
    val picUrl: String,
    val title: String?
) : Parcelable {

    /**
     * Fields are read in the same order writeToParcel writes them; a null string is read back as
     * "", so a null title becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(size)
        parcel.writeInt(playTime)
        parcel.writeString(videoUrl)
        parcel.writeString(picUrl)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android's Parcelable mechanism finds it as a static field.
     */
    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }
}
