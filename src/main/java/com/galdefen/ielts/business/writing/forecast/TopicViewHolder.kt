/*
 * Inflates a forecast topic row and looks up its views once, so binding code can reuse them on
 * every bind: the rich text, the category image, two action buttons, the rating bar and the image
 * container.
 */
package com.galdefen.ielts.business.writing.forecast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.framework.views.RichTextView
import com.galdefen.ielts.business.writing.AspectWidthImageView
import com.galdefen.ielts.business.writing.R
import com.galdefen.ielts.business.writing.VerticalImageLayout

class TopicViewHolder(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(viewGroup.context)
        .inflate(R.layout.writing_forecast_item, viewGroup, false)
) {
    val text: RichTextView = itemView.findViewById<RichTextView>(R.id.rich_text)
    val categoryImageView: AspectWidthImageView = itemView.findViewById<AspectWidthImageView>(R.id.category_image)
    /**
     * Both buttons are looked up as plain View, so only generic View calls such as click listeners
     * and visibility are available without a cast.
     */
    val hightScoreButton = itemView.findViewById<View>(R.id.high_score_thinking_button)
    val modelArticleButton = itemView.findViewById<View>(R.id.model_article_button)
    val ratingBar = itemView.findViewById<RatingBar>(R.id.rating_bar)
    var imageContainer = itemView.findViewById<VerticalImageLayout>(R.id.image_container)
}
