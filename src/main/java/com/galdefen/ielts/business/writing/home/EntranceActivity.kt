/*
 * Builds the writing home screen by asking EntranceViewModel for home data and filling forecast,
 * past-exam and recommended-course views as results arrive. homeDataLiveData has two observers:
 * the StateFrameLayout, which shows loading and error states and offers reload, and a lambda that
 * writes the fields into views. The lambda also stores predictionId and predictionDesc, which are
 * read later when the forecast entry is tapped. The rule-intro text comes from writingRuleLiveData
 * when preLoadWritingRule has already filled it; otherwise it is fetched when the user asks for
 * it.
 */
package com.galdefen.ielts.business.writing.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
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
import com.galdefen.ielts.business.writing.home.WritingTabFragment.CenterAlignImageSpan
import com.galdefen.ielts.business.writing.topic.WritingTopicActivity

class EntranceActivity : AppCompatActivity() {

    companion object {
        /**
         * Starts the screen with a bare intent and no extras, because the screen loads all of its
         * own data in onCreate.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, EntranceActivity::class.java))
        }
    }

    private lateinit var entranceViewModel: EntranceViewModel

    private var loadingDialog: LoadingDialog? = null
    private val buttonClickEvent = ButtonClickEvent("写作机经首页")

    /**
     * Both fields stay empty until an emission carries a forecast. Tapping the forecast entry
     * before that passes empty strings to ForecastWritingActivity.
     */
    private var predictionId: String = ""
    private var predictionDesc: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.writing_activity_entrance)

        entranceViewModel = ViewModelProvider(this).get(EntranceViewModel::class.java)
        // The StateFrameLayout is registered as an observer itself, so it receives every emission
        // alongside the lambda below.
        entranceViewModel.homeDataLiveData.observe(this, findViewById<StateFrameLayout>(R.id.stateFrame))

        entranceViewModel.homeDataLiveData.observe(this) {
            it.data?.forecast?.let { forecast ->
                predictionId = forecast.code
                predictionDesc = forecast.desc
                findViewById<AppCompatTextView>(R.id.forecastTitle).text = forecast.title
                findViewById<AppCompatTextView>(R.id.forecastDesc).text = forecast.desc
                findViewById<AppCompatTextView>(R.id.writingTask2).text = forecast.taskTwo
                findViewById<AppCompatTextView>(R.id.writingTask1).text = forecast.taskOne
            }

            // Converts 3dp to pixels once per emission; addTagViews uses it as the padding on all
            // four sides of each tag.
            val padding = SizeUtils.dp2px(3f)
            it.data?.authentic?.let { authentic ->
                addTagViews(authentic, padding)
                findViewById<AppCompatTextView>(R.id.previousExams).text = authentic.title
                findViewById<AppCompatTextView>(R.id.examDesc).text = authentic.desc
            }
            it.data?.course?.let { course ->

                if (course.total == 0) {
                    findViewById<ConstraintLayout>(R.id.recommendCourseLayout).visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.recommendCourseLayout).visibility = View.VISIBLE
                    // take(1) limits the display to the first course, so any further items are
                    // ignored.
                    course.content.take(1).forEach { recommendCourse ->
                        val spannableString = SpannableString("${recommendCourse.title}  ")
                        val icon = resources.getDrawable(R.drawable.writing_icon_course_recommed)
                        // Scales the icon to 70% of its intrinsic size; for example, 40x20 px
                        // becomes 28x14 px after truncation to Int.
                        icon.setBounds(0, 0, (icon.intrinsicWidth * 0.7).toInt(), (icon.intrinsicHeight * 0.7).toInt())
                        // The span runs from length-1 to length, so it covers only the final space
                        // and draws the icon in its place.
                        spannableString.setSpan(
                                CenterAlignImageSpan(icon),
                                spannableString.length - 1,
                                spannableString.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        findViewById<AppCompatTextView>(R.id.recommendTitle).text = spannableString
                        findViewById<TextView>(R.id.recommend_date).text = recommendCourse.info
                        // Hides the date row when info is null or empty, so no blank line is left
                        // behind.
                        findViewById<TextView>(R.id.recommend_date).visibility = if (recommendCourse.info.isNullOrEmpty()) View.GONE else View.VISIBLE
                        findViewById<TextView>(R.id.recommend_teachers).text = recommendCourse.desc
                        // Each emission replaces the click listener, so a click always uses the
                        // most recently shown course.
                        findViewById<ConstraintLayout>(R.id.recommendCourseLayout).setOnClickListener {
                            DataStatistics.getInstance().track("AppAdClick", JsonObject().apply {
                                addProperty("ad_belong_area","写作机经首页")
                                addProperty("ad_type","推荐")
                                addProperty("ad_name",recommendCourse.title)
                                // ad_id is always sent as 0 from this card.
                                addProperty("ad_id",0)
                                addProperty("url",recommendCourse.jumpPath)
                            })

                            // When jumpPath is null the click is still tracked, but no navigation
                            // happens.
                            recommendCourse.jumpPath?.let { jumpPath ->
                                val uri = Uri.parse(jumpPath)
                                AppActionHandler.handleInnerAction(this,uri)
                            }
                        }
                    }
                }
            }
        }
        entranceViewModel.getHomeData()
        entranceViewModel.preLoadWritingRule()

        // A reload only repeats getHomeData; the rule text is not preloaded again here.
        findViewById<StateFrameLayout>(R.id.stateFrame).setOnReloadListener {
            entranceViewModel.getHomeData()
        }

        findViewById<ConstraintLayout>(R.id.predictionEntranceLayout).setOnClickListener {
            enterLatestPrediction()
        }
        findViewById<ConstraintLayout>(R.id.examEntranceLayout).setOnClickListener {
            enterOldExams()
        }
        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
            onBackPressed()
        }
        findViewById<AppCompatTextView>(R.id.rule_intro).setOnClickListener {
            getIntroContent()
        }

    }

    /**
     * Turns each tag string into a styled text view inside tagList. For example, tags A, B and C
     * get start margins of 0, 14sp and 14sp converted to pixels.
     */
    private fun addTagViews(authentic: WritingApiService.WritingAuthentic, padding: Int) {
        for ((index, tag) in authentic.tags.withIndex()) {
            val linearParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            linearParams.marginStart = if (index == 0) 0 else SizeUtils.sp2px(14F)
            val textView = AppCompatTextView(this@EntranceActivity).apply {
                text = tag
                textSize = 14F
                setTextColor(Color.parseColor("#7B87FF"))
                setBackgroundResource(R.drawable.writing_bg_tag)
                setPadding(padding, padding, padding, padding)
            }
            findViewById<LinearLayout>(R.id.tagList).addView(textView, linearParams)
        }
    }

    /**
     * Adds a new RuleIntroDialog under the tag "规则介绍" on every call, so it does not check for a
     * dialog that is already showing.
     */
    private fun showIntroDialog(content: String) {
        supportFragmentManager
                .beginTransaction()
                .add(RuleIntroDialog.newInstance(content), "规则介绍")
                .commit()
    }

    private fun getIntroContent() {
        buttonClickEvent.track("雅思写作介绍")
        // Uses the preloaded rule text when it is there and avoids a network round trip.
        val content = entranceViewModel.writingRuleLiveData.value
        if (!content.isNullOrEmpty()) {
            showIntroDialog(content)
            return
        }
        // Each tap without cached text adds a new observer to the LiveData that getRuleIntro
        // returns. The dialog appears whenever data is present, whatever the viewState.
        entranceViewModel.getRuleIntro().observe(this, Observer {
            when (it.viewState) {
                ViewState.LOADING -> {
                    // Creates a new LoadingDialog for each LOADING state and overwrites the
                    // previous reference; later states dismiss only this latest one.
                    loadingDialog = LoadingDialog(this)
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
            it.data?.let { content ->
                showIntroDialog(content)
            }
        })
    }

    private fun enterLatestPrediction() {
        // Passes predictionDesc before predictionId, and both stay empty until home data with a
        // forecast has arrived.
        ForecastWritingActivity.start(this, predictionDesc, predictionId)
        buttonClickEvent.track("写作预测")

    }

    private fun enterOldExams() {
        WritingTopicActivity.start(this)
        buttonClickEvent.track("写作真题")
    }
}
