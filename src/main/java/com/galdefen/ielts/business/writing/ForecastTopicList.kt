/*
 * Response model of a writing forecast: a list of scenes and a flat list of topics, with each
 * topic pointing to its scene by sceneCode. Only ForecastTopic is Parcelable. It writes its fields
 * in declaration order and reads them back in the same order in its Parcel constructor.
 */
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
    /**
     * Linked to topics through sceneCode.
     */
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
        val scenePic: Image,
        val starCode: String,
        val title: String,
        val stemPic: List<Image>?,
        val video: Video?
    ) : Parcelable {
        /**
         * Null strings read back as "". scenePic is non-null when written, so the !! only fails on
         * a parcel not produced by writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readParcelable(Image::class.java.classLoader)!!,
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.createTypedArrayList(Image),
            parcel.readParcelable(Video::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(code)
            parcel.writeString(sceneCode)
            // Nested parcelables are written with their class name, so the reader passes a class
            // loader to rebuild them.
            parcel.writeParcelable(scenePic, flags)
            parcel.writeString(starCode)
            parcel.writeString(title)
            // writeTypedList marks a null list, and createTypedArrayList reads that marker back as
            // null, so a null stemPic stays null.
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
}
