/*
 * Shows a course's lesson intro list. The course id travels in the arguments bundle, and a
 * fragment-scoped CourseIntroViewModel is observed once the view exists. Each emitted state first
 * drives the StateFrameLayout's status display and then, if it carries data, fills the
 * RecyclerView. Loading starts from onResume only while the LiveData reports no successful load,
 * and again whenever the status frame's reload action fires.
 */
package com.jalranix.android.course.courseintro

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.R

class LessonIntroFragment : Fragment(R.layout.ce_fragment_time_table_intro) {
    private lateinit var courseIntroViewModel: CourseIntroViewModel
    private lateinit var courseId: String

    companion object {
        /**
         * The "course_id" key written here must match the one read in onCreate, which throws if it
         * is absent.
         */
        fun newInstance(courseId: String): LessonIntroFragment {
            return LessonIntroFragment().apply {
                arguments = bundleOf("course_id" to courseId)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        courseId = requireArguments().getString("course_id")!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseIntroViewModel =
            ViewModelProvider(this).get(CourseIntroViewModel::class.java)
        // Each state with data builds a fresh layout manager and adapter, so the list is replaced
        // wholesale rather than updated in place.
        courseIntroViewModel.lessonIntrosLiveData.observe(viewLifecycleOwner) { state ->
            view.findViewById<StateFrameLayout>(R.id.status_frame)
                .showViewState(state.viewState, state.message)
            state.data?.let { model ->
                view.findViewById<RecyclerView>(R.id.recycler_view).run {
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = LessonIntroAdapter(model)
                }
            }
        }
        view.findViewById<StateFrameLayout>(R.id.status_frame).setVerticalBias(0.2f)
        view.findViewById<StateFrameLayout>(R.id.status_frame).setOnReloadListener(object : StateFrameLayout.OnReloadListener {
            override fun onReload(view: View) {
                courseIntroViewModel.getLessonIntro(courseId)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // courseIntroViewModel is already set here because onViewCreated runs before onResume.
        if (!courseIntroViewModel.lessonIntrosLiveData.isLoadSuccess) {
            courseIntroViewModel.getLessonIntro(courseId)
        }
    }

}
