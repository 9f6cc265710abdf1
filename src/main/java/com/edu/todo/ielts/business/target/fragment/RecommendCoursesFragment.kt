/*
 * Shows a pager of recommended courses loaded through the activity-scoped ScoreTargetViewModel,
 * which it shares with the score target page. The user can either leave the page or open the
 * selected course. All wiring happens in onActivityCreated, and the observers are attached before
 * getRecommendCourseList is called so that the first emission reaches both the status layout and
 * the loading/content switch. Any non-loading state reveals the content only after a two-second
 * RxJava timer; that timer's Disposable is kept in a field and disposed in onDestroyView. Both
 * buttons finish the activity and report a click through ScoreTargetClickEvent.
 */
package com.edu.todo.ielts.business.target.fragment

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.target.ScoreTargetClickEvent
import com.edu.todo.ielts.business.target.ScoreTargetViewModel
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.framework.views.ViewState
import com.galdefen.android.framework.link.AppActionHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class RecommendCoursesFragment : Fragment() {
    private lateinit var viewModel: ScoreTargetViewModel
    /**
     * Replaced on every emission that carries data; the next-step button reads the list of
     * whichever adapter is current at click time.
     */
    private var courseAdapter: CourseIntroAdapter? = null
    /**
     * Pending reveal timer; the observer disposes the old one before starting a new one, so at
     * most one is alive.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.target_fragment_recommend_courses,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(
            ScoreTargetViewModel::class.java
        )
        // The status layout is passed as an Observer of the same LiveData, and the reload listener
        // below re-issues the same request.
        viewModel.recommendCourseLiveData.observe(
            this,
            requireView().findViewById<StateFrameLayout>(R.id.statusLayout)
        )

        requireView().findViewById<StateFrameLayout>(R.id.statusLayout).setOnReloadListener {
            viewModel.getRecommendCourseList()
        }

        viewModel.recommendCourseLiveData.observe(this) { data ->
            when (data.viewState) {
                ViewState.LOADING -> {
                    requireView().findViewById<View>(R.id.recommendLayout).visibility = View.GONE
                    requireView().findViewById<View>(R.id.loadingLayout).visibility = View.VISIBLE
                }
                else -> {
                    // Cancelling the previous timer means only the latest non-loading state
                    // schedules the reveal, so the loading view stays up for two seconds after it.
                    disposable?.dispose()
                    disposable = Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            requireView().findViewById<View>(R.id.recommendLayout).visibility =
                                View.VISIBLE
                            requireView().findViewById<View>(R.id.loadingLayout).visibility =
                                View.GONE
                        }

                }
            }
            data.data?.let {
                // A new adapter is built from the emitted content each time, discarding the pages
                // of the previous one.
                courseAdapter = CourseIntroAdapter(it.content, childFragmentManager)
                requireView().findViewById<ViewPager>(R.id.viewPager).adapter = courseAdapter
            }
        }
        // Swallows back presses while this page is shown
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) { }

        // Called after both observers are registered, so no state change from this request is
        // missed.
        viewModel.getRecommendCourseList()
        viewModel.changeHeaderLayoutVisibility(false)

        requireView().findViewById<ViewPager>(R.id.viewPager)
            .setPageTransformer(false, CustomPagerTransformer())

        requireView().findViewById<View>(R.id.btnSkip).setOnClickListener {
            requireActivity().finish()
            track("暂不加入")
        }

        requireView().findViewById<View>(R.id.nextStep).setOnClickListener {
            requireActivity().finish()
            // The course opened is the one at the pager's current page index; its jumpPath is
            // parsed into a Uri for the in-app action handler and is also sent with the tracked ad
            // click.
            courseAdapter!!.list[requireView().findViewById<ViewPager>(R.id.viewPager).currentItem]
                .let { item ->
                    AppActionHandler.handleInnerAction(
                        requireActivity(),
                        Uri.parse(item.jumpPath)
                    )
                    ScoreTargetClickEvent.trackAdClick(item.title, item.id.toString(), item.jumpPath)
                }
            track("加入提分课程")
        }
        // A missing target becomes an empty string, so the span bounds below still fit inside the
        // text.
        val target = viewModel.userInfo.target ?: ""
        val spannableString =
            SpannableString("为目标是${target}分的你匹配下列备考课程")
        // The literal prefix before the target is 4 characters long, so the span starts at index 4
        // and covers the target plus the one character after it; for target "7.0" the range is 4
        // to 8, end exclusive.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#F45C28")),
            4,
            4 + 1 + target.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<AppCompatTextView>(R.id.tips).text = spannableString
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a timer still pending, whose callback would otherwise call requireView after the
        // view is gone and throw.
        disposable?.dispose()
    }

    private fun track(btnName: String) {
        // Every button event from this page is tagged with the same page name.
        ScoreTargetClickEvent.track("为你推荐页", btnName)
    }

    companion object {
        @JvmStatic
        fun newInstance(): RecommendCoursesFragment {
            return RecommendCoursesFragment()
        }
    }
}
