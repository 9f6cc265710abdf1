/*
 * Binds LessonIntro items to ce_lesson_intro_item rows, showing the day number, teacher name,
 * lesson name, a date and a time range.
 */
package com.jalranix.android.course.courseintro

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.service.R

class LessonIntroAdapter(val data: List<LessonIntro>) : RecyclerView.Adapter<LessonIntroViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonIntroViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ce_lesson_intro_item, parent, false)
        return LessonIntroViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: LessonIntroViewHolder, position: Int) {
        val lessonIntro = data[position]
        val classEndTime = lessonIntro.classEndTime
        val classStartTime = lessonIntro.classStartTime

        // A classisfree of 0 shows the mianfei view; any other value hides it.
        if (lessonIntro.classisfree == 0) {
            holder.mianfei.visibility = View.VISIBLE
        } else {
            holder.mianfei.visibility = View.GONE
        }
        holder.day.text = "Day ${lessonIntro.num}"
        holder.teacher.text = lessonIntro.name
        holder.pian.text = lessonIntro.className
        try {
            // Start time is cut from classStartTime using the space index and length of
            // classEndTime, then its last three characters are dropped. For example, a time part
            // "HH:mm:ss" becomes "HH:mm". This only works when both strings share the same layout.
            val start = classStartTime.substring(classEndTime.indexOf(" ") + 1, classEndTime.length).substring(0, classStartTime.substring(classEndTime.indexOf(" ") + 1, classEndTime.length).length - 3)
            // Takes the characters from index 5 up to the first space. With no space, indexOf
            // returns -1 and substring throws.
            val day = classEndTime.substring(5, classEndTime.indexOf(" "))
            val end = classEndTime.substring(classEndTime.indexOf(" ") + 1, classEndTime.length).substring(0, classEndTime.substring(classEndTime.indexOf(" ") + 1, classEndTime.length).length - 3)
            holder.date.text = day
            holder.time.text = "$start ~ $end"
        } catch (e: Exception) {
            holder.date.text = ""
            holder.time.text = ""
        }

    }
}
