/*
 * Shows a course's teacher introductions. The course id comes from the arguments bundle, and a
 * fragment-scoped CourseIntroViewModel is observed after the view is created. Each emitted state
 * updates the StateFrameLayout's status display. When a state carries data, the introduce strings
 * are handed to a child UnKnownSizeImageListFragment placed in content_container. Loading starts
 * in onResume only while the LiveData reports no successful load, and again on the status frame's
 * reload action.
 */
package com.jalranix.android.course.courseintro

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.R

class TeacherIntroFragment : Fragment(R.layout.ce_fragment_teacher_intro) {
    private lateinit var courseIntroViewModel: CourseIntroViewModel
    private lateinit var courseId: String

    companion object {
        fun newInstance(courseId: String): TeacherIntroFragment {
            return TeacherIntroFragment().apply {
                arguments = bundleOf("course_id" to courseId)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the "course_id" argument is missing, so instances should come from
        // newInstance.
        courseId = requireArguments().getString("course_id")!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseIntroViewModel =
            ViewModelProvider(this).get(CourseIntroViewModel::class.java)
        view.findViewById<StateFrameLayout>(R.id.status_frame).setVerticalBias(0.2f)
        courseIntroViewModel.teacherIntrosLiveViewData.observe(viewLifecycleOwner) { state ->
            view.findViewById<StateFrameLayout>(R.id.status_frame)
                .showViewState(state.viewState, state.message)
            state.data?.let { model ->
                childFragmentManager.commit {
                    replace(
                        R.id.content_container,
                        UnKnownSizeImageListFragment.newInstance(model.map { it.introduce })
                    )
                }
            }
        }
        view.findViewById<StateFrameLayout>(R.id.status_frame).setOnReloadListener(object : StateFrameLayout.OnReloadListener {
            override fun onReload(view: View) {
                courseIntroViewModel.getTeachIntroData(courseId)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (!courseIntroViewModel.teacherIntrosLiveViewData.isLoadSuccess) {
            courseIntroViewModel.getTeachIntroData(courseId)
        }
    }

}
