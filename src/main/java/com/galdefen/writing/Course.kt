/*
 * Gson-mapped course model. It is Serializable so it can be passed in intents or bundles.
 */
package com.galdefen.writing

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Course(
    val intro: String?,
    val name: String,
    @SerializedName("picbk")
    val picbk: String,
    val id: Int,
    val dateRange: String,
    val labelUrl: String?,
    val labels: List<String>,
    val hurl: String,
    val isLiving: String,
    val showNum: Int
) : Serializable {

    /**
     * True only when isLiving is exactly "true". "True", "1" or any other text gives false.
     */
    val getIsLiving: Boolean
        get() = "true" == isLiving
}
