/*
 * Shows a list of recommended courses, passed in as fragment arguments, in a RecyclerView with one
 * header row. onCreate reads and numbers the list, records a timestamp and gets the view model.
 * onCreateView builds the RecyclerView in code and keeps it in a field. onViewCreated then
 * inflates the header and binds a CourseRecommendAdapter to that field, so it relies on
 * onCreateView having run first.
 */
package com.jalranix.android.course.enrolllist

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.service.R
import com.jalranix.android.course.enroll.EnrollViewModel

class MyCourseCourseRecommendFragment : Fragment() {

    companion object {
        private const val COURSE_LIST = "course_list"
        /**
         * The list is wrapped in an ArrayList, which is Serializable, so that onCreate can read it
         * back with getSerializable.
         */
        fun newInstance(courseList: List<CourseRecommend>): Fragment = MyCourseCourseRecommendFragment().apply {
            arguments = bundleOf(COURSE_LIST to ArrayList(courseList))
        }
    }

    private var courseList: List<CourseRecommend> = emptyList()
    private var requestMillis = 0L
    private lateinit var recyclerView : RecyclerView
    private lateinit var viewModel: EnrollViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments are missing or hold another type, the list is empty and the adapter
        // shows only the header.
        courseList = arguments?.run {
            (getSerializable(COURSE_LIST) as? ArrayList<CourseRecommend>)
        } ?: emptyList()
        // Numbering starts at 1, so the third course gets index 3. This changes the
        // CourseRecommend objects themselves.
        courseList.forEachIndexed { index, courseRecommend ->
            courseRecommend.index = index + 1
        }
        // The timestamp is taken once per fragment creation and every row gets the same value.
        requestMillis = System.currentTimeMillis()
        // The view model is scoped to this fragment, so it lives as long as the fragment does.
        viewModel = ViewModelProvider(this).get(EnrollViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        recyclerView = RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            setBackgroundColor(Color.WHITE)
            // The empty listener makes the list clickable, so taps on its blank area are handled
            // here.
            setOnClickListener {  }
            addItemDecoration(PublicCourseItemDecoration())
        }
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The RecyclerView is passed only for layout params. attachToRoot is false because the
        // adapter adds the header itself.
        val headerView = layoutInflater.inflate(R.layout.my_course_course_recommend_header,recyclerView,false)
        CourseRecommendAdapter(courseList.toMutableList(), requestMillis, viewModel, this).apply {
            // Clearing the headers before adding one leaves exactly one header.
            removeAllHeaderView()
            addHeaderView(headerView)
        }.bindToRecyclerView(recyclerView)
    }
}
