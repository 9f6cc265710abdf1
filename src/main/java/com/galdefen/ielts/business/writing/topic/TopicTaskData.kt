/*
 * Pairs the category tabs with the first page already loaded for the category at position 0.
 */
package com.galdefen.ielts.business.writing.topic

import com.galdefen.ielts.business.writing.WritingTopicCategoryList
import com.galdefen.ielts.business.writing.WritingTopicList

internal data class TopicTaskData(
    val categoryList: List<WritingTopicCategoryList.WritingTopicCategory>,
    val pageOneData: WritingTopicList
)
