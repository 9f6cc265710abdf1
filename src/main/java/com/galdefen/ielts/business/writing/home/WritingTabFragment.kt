/*
 * Shows the writing home tab: the view model supplies home data, and one observer fills in the
 * forecast card, the past-exam tags and text, and an optional recommended-course row. Two
 * observers are registered on the same LiveData before the first request is made. The
 * StateFrameLayout handles the loading and error display, and its reload listener requests the
 * data again. Click handlers open the forecast and past-exam screens and the rule introduction,
 * and each one records a button-click event. CenterAlignImageSpan places the recommendation icon
 * at the vertical middle of the title text.
 */
package com.galdefen.ielts.business.writing.home

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.framework.views.LoadingDialog
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.framework.views.ViewState
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.gson.JsonObject
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.ielts.business.writing.R
import com.galdefen.ielts.business.writing.WritingApiService
import com.galdefen.ielts.business.writing.forecast.ForecastWritingActivity
import com.galdefen.ielts.business.writing.topic.WritingTopicActivity

class WritingTabFragment : Fragment(R.layout.writing_tab_fragment) {
    /**
     * Set in onCreate, so it must not be read before onCreate runs. Scoped to this fragment, so it
     * outlives the view between onDestroyView and onCreateView.
     */
    private lateinit var entranceViewModel: EntranceViewModel

    /**
     * One tracker shared by every click handler here; each handler passes only its own button
     * label.
     */
    private val buttonClickEvent = ButtonClickEvent("写作机经首页")

    /**
     * Stays empty until a forecast is delivered, so an early tap on the forecast entry passes
     * empty strings to ForecastWritingActivity.
     */
    private var predictionId: String = ""
    private var predictionDesc: String = ""
    /**
     * Replaced by a new dialog each time the rule request reports LOADING; later states dismiss
     * whichever dialog was created last.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        entranceViewModel = ViewModelProvider(this).get(EntranceViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        entranceViewModel.homeDataLiveData.run {
            // The StateFrameLayout is passed as the observer, so it gets every delivery along with
            // the lambda below.
            observe(viewLifecycleOwner, view.findViewById<StateFrameLayout>(R.id.stateFrame))
            observe(viewLifecycleOwner) { data ->
                data.data?.let {
                    val forecast = it.forecast
                    // Without a forecast, the card texts and predictionId/predictionDesc keep
                    // their previous values.
                    if (forecast != null) {
                        predictionId = forecast.code
                        predictionDesc = forecast.desc
                        view.run {
                            findViewById<AppCompatTextView>(R.id.forecastTitle).text =
                                forecast.title
                            findViewById<AppCompatTextView>(R.id.forecastDesc).text =
                                forecast.desc

                            findViewById<AppCompatTextView>(R.id.writingTask2).text =
                                forecast.taskTwo
                            findViewById<AppCompatTextView>(R.id.writingTask1).text =
                                forecast.taskOne
                        }
                    }
                    // Padding for all four sides of each tag, in pixels.
                    val tagPadding = SizeUtils.dp2px(3f)
                    it.authentic?.let { authentic ->
                        addTagViews(authentic, tagPadding)
                        view.run {
                            findViewById<AppCompatTextView>(R.id.previousExams).text =
                                authentic.title
                            findViewById<AppCompatTextView>(R.id.examDesc).text = authentic.desc
                        }
                    }
                    val course = it.course
                    // A null course leaves the recommendation row as it was; only a course with
                    // total 0 hides it.
                    if (course != null) {
                        if (course.total != 0) {
                            val recommendCourseLayout =
                                view.findViewById<View>(R.id.recommendCourseLayout)
                            recommendCourseLayout.visibility = View.VISIBLE

                            // Only the first item is shown. If content is empty while total is
                            // non-zero, the row is visible but its texts are not updated.
                            course.content.take(1).forEach { recommendCourse ->

                                val chainString = SpannableString(recommendCourse.title + "  ")

                                val drawable =
                                    resources.getDrawable(R.drawable.writing_icon_course_recommed)
                                // Shrinks the icon to 70% of its intrinsic size; for example,
                                // 40x40 px becomes 28x28.
                                val scaleW = 0.7
                                val scaleH = 0.7

                                // 按比例缩放图标大小
                                drawable.setBounds(
                                    0, 0, (drawable.intrinsicWidth * scaleW).toInt(),
                                    (drawable.intrinsicHeight * scaleH).toInt()
                                )


                                val imageSpan: ImageSpan = CenterAlignImageSpan(drawable)
                                // The span covers only the final character, so the icon is drawn
                                // in place of that trailing space.
                                chainString.setSpan(
                                    imageSpan,
                                    chainString.length - 1,
                                    chainString.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )



                                    view.run {
                                        findViewById<AppCompatTextView>(R.id.recommendTitle).text =
                                            chainString
                                        findViewById<TextView>(R.id.recommend_date).text = recommendCourse.info
                                        // A null or empty info hides the date view instead of
                                        // leaving a blank gap.
                                        findViewById<View>(R.id.recommend_date).visibility =
                                            if (recommendCourse.info.isNullOrEmpty()) View.GONE else View.VISIBLE
                                        findViewById<TextView>(R.id.recommend_teachers).text =
                                            recommendCourse.desc
                                    }

                                    // Each delivery sets a new listener, so a click uses the
                                    // course from the latest data.
                                    view.findViewById<ConstraintLayout>(R.id.recommendCourseLayout)
                                        .setOnClickListener {

                                            DataStatistics.getInstance().track(
                                                "AppAdClick",
                                                JsonObject().apply {
                                                    addProperty("ad_belong_area", "写作机经首页")
                                                    addProperty("ad_type","推荐")
                                                    addProperty("ad_name", recommendCourse.title)
                                                    addProperty("ad_id", 0)
                                                    addProperty("url",recommendCourse.jumpPath)
                                                }
                                            )

                                            // With no jumpPath, the click is still tracked but
                                            // nothing is opened.
                                            recommendCourse.jumpPath?.let {
                                                AppActionHandler.handleInnerAction(
                                                    requireActivity(),
                                                    Uri.parse(it)
                                                )
                                            }
                                        }





                            }

                        } else {
                            // 不显示推荐课程
                            view.findViewById<View>(R.id.recommendCourseLayout).visibility =
                                View.GONE
                        }
                    }
                }
            }
        }
        // This runs after both observers exist, so the first result reaches the state layout and
        // the content binding.
        entranceViewModel.getHomeData()
        // Starts loading the rule text ahead of time so that a later tap on rule_intro can use the
        // cached value.
        entranceViewModel.preLoadWritingRule()
        view.findViewById<StateFrameLayout>(R.id.stateFrame).setOnReloadListener {
            entranceViewModel.getHomeData()
        }
        view.findViewById<ConstraintLayout>(R.id.predictionEntranceLayout).setOnClickListener {
            enterLatestPrediction()
        }
        view.findViewById<ConstraintLayout>(R.id.examEntranceLayout).setOnClickListener {
            enterOldExams()
        }
        view.findViewById<AppCompatTextView>(R.id.rule_intro).setOnClickListener {
            getIntroContent()
        }
    }


    /**
     * Uses view!!, so it may only be called while the fragment has a view, as happens in the
     * view-lifecycle observer above.
     */
    private fun addTagViews(authentic: WritingApiService.WritingAuthentic, padding: Int) {
        // A second delivery to the same view replaces the tags instead of adding them again.
        view!!.findViewById<LinearLayout>(R.id.tagList).removeAllViews()
        authentic.tags.forEachIndexed { index, tag ->
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Every tag except the first gets a 14sp start margin, so the spacing falls only
            // between tags.
            layoutParams.marginStart = if (index != 0) SizeUtils.sp2px(14f) else 0
            val textView = AppCompatTextView(requireContext())
            textView.text = tag
            // setTextSize(float) reads the value in sp.
            textView.textSize = 14f
            textView.setTextColor(Color.parseColor("#7B87FF"))
            textView.setBackgroundResource(R.drawable.writing_bg_tag)
            textView.setPadding(
                padding,
                padding,
                padding,
                padding
            )
            view!!.findViewById<LinearLayout>(R.id.tagList)
                .addView(textView, layoutParams)
        }
    }

    private fun showIntroDialog(content: String) {
        // Adds the dialog through the child fragment manager, so it is tied to this fragment and
        // not to the activity.
        childFragmentManager.beginTransaction()
            .add(RuleIntroDialog.newInstance(content), "规则介绍")
            .commit()
    }

    private fun getIntroContent() {
        buttonClickEvent.track("雅思写作介绍")
        // A null or empty cached rule text triggers a fetch; otherwise the cached text is shown
        // right away.
        if (entranceViewModel.writingRuleLiveData.value.isNullOrEmpty()) {
            // Each call adds a new observer to the LiveData returned by getRuleIntro.
            entranceViewModel.getRuleIntro().observe(viewLifecycleOwner) { data ->
                when (data.viewState) {
                    ViewState.LOADING -> {
                        loadingDialog = LoadingDialog(requireContext())
                        loadingDialog?.show()
                    }
                    ViewState.OTHER_ERROR -> {
                        loadingDialog?.dismiss()
                        ToastUtils.showShort("加载失败")
                    }
                    else -> {
                        loadingDialog?.dismiss()
                    }
                }
                // The dialog opens whenever data is present, whatever the view state, so data that
                // arrives together with an error state is still shown.
                data.data?.let {
                    showIntroDialog(it)
                }
            }
        } else {
            showIntroDialog(entranceViewModel.writingRuleLiveData.value!!)
        }

    }

    /**
     * Replaces the default draw so the icon is centred on the text line instead of resting on a
     * line edge.
     */
    class CenterAlignImageSpan(drawable: Drawable) : ImageSpan(drawable) {
        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val fm = paint.fontMetricsInt
            // 图标与文字垂直居中对齐
            val transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.bounds.bottom / 2
            // Saving and restoring stops the translation from shifting the text drawn after the
            // span.
            canvas.save()
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    private fun enterLatestPrediction() {
        // The activity is started before the click is tracked; both receive the values stored by
        // the last forecast delivery.
        ForecastWritingActivity.start(requireContext(), predictionDesc, predictionId)
        buttonClickEvent.track("写作预测")
    }

    private fun enterOldExams() {
        // Opens the past-exam topic list, which needs nothing from the loaded home data.
        WritingTopicActivity.start(requireContext())
        buttonClickEvent.track("写作真题")
    }
}
