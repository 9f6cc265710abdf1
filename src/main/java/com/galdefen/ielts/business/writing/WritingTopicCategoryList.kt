/*
 * Holds the writing sample categories, each a scene code and name; the content list may be null.
 */
package com.galdefen.ielts.business.writing

import androidx.annotation.Keep

/**
 * 写作范文分类
 */
@Keep
data class WritingTopicCategoryList(
    val content: List<WritingTopicCategory>?
) {
    @Keep
    data class WritingTopicCategory(
        val sceneCode: String,
        val sceneName: String,
    )
}
