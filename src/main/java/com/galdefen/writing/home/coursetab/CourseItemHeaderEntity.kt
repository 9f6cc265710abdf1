/*
 * A list row holding a category title; its item type is always TYPE_HEADER, and assignments are
 * ignored.
 */
package com.galdefen.writing.home.coursetab

data class CourseItemHeaderEntity(
    val category: String
) : RecyclerViewItem {
    override var itemType: RecyclerViewItem.ItemType
        get() = RecyclerViewItem.ItemType.TYPE_HEADER
        set(value) {}
}
