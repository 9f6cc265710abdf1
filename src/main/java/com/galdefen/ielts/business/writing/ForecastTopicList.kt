package com.galdefen.ielts.business.writing

import android.os.Parcel
import android.os.Parcelable

/**
 * 写作预测: the scenes of one task of one month and all its topics.
 */
data class ForecastTopicList(
    val scenes: List<ForecastScene>?,
    val content: List<ForecastTopic>?
) {
    data class ForecastScene(
        val sceneCode: String,
        val sceneName: String
    )

    /**
     * Parcelable, so a scene page can keep its topics in its arguments.
     */
    data class ForecastTopic(
        val code: String,
        val sceneCode: String,
        val scenePic: ForecastPicture,
        val starCode: String,
        val title: String,
        val stemPic: List<ForecastPicture>?,
        val video: Video?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readParcelable(ForecastPicture::class.java.classLoader)!!,
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.createTypedArrayList(ForecastPicture),
            parcel.readParcelable(Video::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(code)
            parcel.writeString(sceneCode)
            parcel.writeParcelable(scenePic, flags)
            parcel.writeString(starCode)
            parcel.writeString(title)
            parcel.writeTypedList(stemPic)
            parcel.writeParcelable(video, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ForecastTopic> {
            override fun createFromParcel(parcel: Parcel): ForecastTopic {
                return ForecastTopic(parcel)
            }

            override fun newArray(size: Int): Array<ForecastTopic?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ForecastPicture(
        val url: String?,
        val width: Int,
        val height: Int
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeInt(width)
            parcel.writeInt(height)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ForecastPicture> {
            override fun createFromParcel(parcel: Parcel): ForecastPicture {
                return ForecastPicture(parcel)
            }

            override fun newArray(size: Int): Array<ForecastPicture?> {
                return arrayOfNulls(size)
            }
        }
    }
}
