/*
 * Holds one page of recommendation entries and a total count; every entry field is nullable.
 */
package com.galdefen.writing.home

data class TabPageRecommend(
    val content: List<Item>?,
    val total: Int
) {
    data class Item(
        val code: String?,
        val imgUrl: String?,
        val jumpPath: String?,
        val name: String?
    )
}
