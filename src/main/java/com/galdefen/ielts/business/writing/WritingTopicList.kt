/*
 * Holds a page of writing topics with its offset and total, and makes both the page and each topic
 * Parcelable by hand. Each type writes its fields in one fixed order, and its Parcel constructor
 * reads them back in that same order. The CREATOR companions let Android rebuild the objects.
 * Nested lists go through writeTypedList and createTypedArrayList, which rely on the Image and
 * WritingTopic creators.
 */
package com.galdefen.ielts.business.writing

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 写作范文列表
 */
@Keep
data class WritingTopicList(
    val content: List<WritingTopic>?,
    val offset: Int,
    val total: Int
) : Parcelable {
    @Keep
    data class WritingTopic(
        val code: String,
        val examTime: String?,
        val isRead: Int,
        val sceneCode: String,
        val sceneName: String,
        val scenePic: Image,
        val video: Video?,
        val stemPic: List<Image>?,
        val title: String
    ) : Parcelable {
        /**
         * Null strings, including examTime, come back as empty strings, not null. scenePic is
         * asserted non-null, so a parcel holding null there throws a NullPointerException.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readParcelable(Image::class.java.classLoader)!!,
            parcel.readParcelable(Video::class.java.classLoader),
            parcel.createTypedArrayList(Image),
            parcel.readString() ?: ""
        )

        /**
         * Order must match the Parcel constructor field by field; swapping any two writes would
         * misread every later field.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(code)
            parcel.writeString(examTime)
            parcel.writeInt(isRead)
            parcel.writeString(sceneCode)
            parcel.writeString(sceneName)
            parcel.writeParcelable(scenePic, flags)
            parcel.writeParcelable(video, flags)
            parcel.writeTypedList(stemPic)
            parcel.writeString(title)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<WritingTopic> {
            override fun createFromParcel(parcel: Parcel): WritingTopic {
                return WritingTopic(parcel)
            }

            override fun newArray(size: Int): Array<WritingTopic?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads content, offset and total in the order writeToParcel writes them. A null content list
     * written by writeTypedList reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(WritingTopic.CREATOR),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(content)
        parcel.writeInt(offset)
        parcel.writeInt(total)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WritingTopicList> {
        override fun createFromParcel(parcel: Parcel): WritingTopicList {
            return WritingTopicList(parcel)
        }

        override fun newArray(size: Int): Array<WritingTopicList?> {
            return arrayOfNulls(size)
        }
    }
}
