/*
 * Shows one recommended course: its image, enrollment count and lesson description, followed by up
 * to two of its lessons as LessonItem rows. The course comes only from the serialized argument
 * that newInstance sets. It is read in onCreate and used in onViewCreated, so the fragment must be
 * created through newInstance. The view is inflated fresh each time, so the lesson rows are added
 * once per view and do not pile up.
 */
package com.edu.todo.ielts.business.target.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.edu.todo.ielts.business.target.LessonItem
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.target.ScoreTargetApiService.RecommendCourse
import com.galdefen.android.framework.util.ImageUrlUtil

class CourseIntroFragment : Fragment() {
    /**
     * Set in onCreate only when arguments exist; without them it stays uninitialized and
     * onViewCreated throws on first access.
     */
    private lateinit var course: RecommendCourse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            course = it.getSerializable(ARG_COURSE) as RecommendCourse
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.target_fragment_course_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide.with on the view ties the load to that view's lifecycle, and the image path goes
        // through ImageUrlUtil.getUrl before loading.
        Glide.with(requireView().findViewById<View>(R.id.image)).asDrawable()
            .load(ImageUrlUtil.getUrl(course.imgUrl))
            .into(requireView().findViewById<ImageView>(R.id.image))
        requireView().findViewById<AppCompatTextView>(R.id.enrollNum).text = "${course.showNum}人报名"
        requireView().findViewById<AppCompatTextView>(R.id.totalDays).text = "${course.lessonDesc}"
        // At most the first two lessons are shown; a shorter list shows fewer and an empty one
        // none. Each row gets a 10dp top margin.
        course.lessonList.take(2).forEach {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = SizeUtils.dp2px(10f)
            }
            LessonItem(requireContext()).apply {
                setData(it)
            }.let {
                requireView().findViewById<LinearLayout>(R.id.lessonContainer).addView(it, params)
            }
        }
    }

    companion object {
        /**
         * Bundle key shared by newInstance and onCreate.
         */
        private const val ARG_COURSE = "param1"

        @JvmStatic
        internal fun newInstance(course: RecommendCourse) =
            CourseIntroFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_COURSE, course)
                }
            }
    }
}
