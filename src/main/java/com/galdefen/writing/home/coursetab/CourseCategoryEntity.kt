/*
 * Describes one course category: its name, type id, course items and paging fields.
 */
package com.galdefen.writing.home.coursetab

data class CourseCategoryEntity(
    val data: List<CourseListItemEntity>,
    val more: Boolean,
    val pageIndex: Int,
    val pageSize: Int,
    val showMore: Int,
    val total: Int,
    val name: String,
    val typeId: Int
)
