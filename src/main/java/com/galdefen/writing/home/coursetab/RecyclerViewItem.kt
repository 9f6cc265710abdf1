package com.galdefen.writing.home.coursetab

/**
 * 课程列表的一行；itemType 的 ordinal 即列表的 view type
 */
interface RecyclerViewItem {
    var itemType: ItemType

    enum class ItemType(val courseType: Int) {
        TYPE_HEADER(-1),
        TYPE_ITEM(0)
    }
}
