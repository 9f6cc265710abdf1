/*
 * Holds the course categories as a reassignable list of CourseCategoryEntity.
 */
package com.galdefen.writing.home.coursetab

data class CourseListEntity(
    var types: List<CourseCategoryEntity>
)
