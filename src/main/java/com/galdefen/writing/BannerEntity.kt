/*
 * Gson model of a banner: jump target, picture and name, plus a course id that can be changed.
 */
package com.galdefen.writing

import com.google.gson.annotations.SerializedName

data class BannerEntity(
    @SerializedName("jumpPath")
    val jumpPath: String,
    @SerializedName("picbk")
    val picbk: String,
    @SerializedName("name")
    val name: String,

    var courseId:String?
)
