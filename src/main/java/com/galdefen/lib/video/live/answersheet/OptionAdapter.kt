/*
 * Shows a pushed question's options as rows whose binding root is itself the text view, and passes
 * the tapped option to onClick. OptionItemDecoration adds a fixed gap under each row.
 */
package com.galdefen.lib.video.live.answersheet

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galdefen.lib.video.databinding.VideoAnswerSheetPortraitAnswerBinding

/**
 * The options of a pushed question; a tap reports the option.
 */
class OptionAdapter(
    private val question: PushQuestion,
    private val onClick: (QuestionList.Option) -> Unit
) : RecyclerView.Adapter<OptionAdapter.Holder>() {
    class Holder(val binding: VideoAnswerSheetPortraitAnswerBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(VideoAnswerSheetPortraitAnswerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * Position indexes the options list directly, and getItemCount reads the same list, so the
         * two always agree.
         */
        val option = question.data.options[position]
        holder.binding.root.text = option.text
        holder.binding.root.setOnClickListener { onClick(option) }
    }

    override fun getItemCount() = question.data.options.size
}

/**
 * Space between the options.
 */
class OptionItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: android.graphics.Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State
    ) {
        // 8 dp in pixels, truncated: at density 2.75 that gives 22 px. Only the bottom edge gets
        // space, so the last row has a gap under it too.
        outRect.bottom = (8 * view.resources.displayMetrics.density).toInt()
    }
}
