/*
 * Holds one course entry for a list, with display text, pricing and sign-up timing; it reports
 * itself as an ordinary item row.
 */
package com.galdefen.writing.home.coursetab

import java.io.Serializable

data class CourseListItemEntity(
    val isLiving: Boolean,
    val dateRange: String,
    val intro: String,
    val name: String,
    val picbk: String,
    val typeId: String,
    val courseId: Int,
    val showNum: Int,
    val labelUrl: String,
    val labels: List<String>,
    /**服务器当前时间**/
    var serverCurrentTime: Long?,
    var signUpEndTime: Long?,
    var signUpDuration: Long?,
    /**折扣价**/
    var discountPrice: String? = null,
    var userStatus: Int,
    var timeShow: Int,
    @Transient
    var isTimeout: Boolean = false,
    @Transient
    var index: Int = 0,
    @Transient
    var isCategoryLastItem: Boolean = false
) : RecyclerViewItem, Serializable {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    override var itemType: RecyclerViewItem.ItemType = RecyclerViewItem.ItemType.TYPE_ITEM
}
