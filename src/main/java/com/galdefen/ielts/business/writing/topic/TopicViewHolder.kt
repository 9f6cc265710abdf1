/*
 * Holds the views of one topic list item. Each view is looked up once, when the holder is built,
 * so binding code reuses the references instead of searching the layout again.
 */
package com.galdefen.ielts.business.writing.topic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.edu.todo.ielts.framework.views.RichTextView
import com.galdefen.ielts.business.writing.AspectWidthImageView
import com.galdefen.ielts.business.writing.R
import com.galdefen.ielts.business.writing.VerticalImageLayout

/**
 * Inflating with the parent but without attaching gives the item its layout params and leaves
 * adding it to the list.
 */
internal class TopicViewHolder(viewGroup: ViewGroup) : BaseViewHolder(
        LayoutInflater.from(viewGroup.context).inflate(R.layout.writing_topic_item, viewGroup, false)
) {
    val text: RichTextView = itemView.findViewById(R.id.rich_text)
    val categoryImageView: AspectWidthImageView = itemView.findViewById(R.id.category_image)
    val testTime: TextView = itemView.findViewById(R.id.tv_test_time)
    /**
     * Typed as plain View, so only click handling is available without a cast.
     */
    val hightScoreButton = itemView.findViewById<View>(R.id.high_score_thinking_button)
    val modelArticleButton = itemView.findViewById<View>(R.id.model_article_button)
    var imageContainer = itemView.findViewById<VerticalImageLayout>(R.id.image_container)
}
