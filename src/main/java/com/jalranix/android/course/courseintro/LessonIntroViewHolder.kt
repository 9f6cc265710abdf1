/*
 * Caches the six TextViews of one lesson intro row. Each lazy delegate runs findViewById only on
 * first access, so rebinding a recycled holder reuses the same references.
 * LazyThreadSafetyMode.NONE skips locking, so these fields must only be read from one thread.
 */
package com.jalranix.android.course.courseintro

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.service.R
import kotlin.LazyThreadSafetyMode

class LessonIntroViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val day: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.day) }
    val pian: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.pian) }
    val mianfei: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.mianfei) }
    val teacher: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.teacher) }
    val time: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.time) }
    val date: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.date) }
}
