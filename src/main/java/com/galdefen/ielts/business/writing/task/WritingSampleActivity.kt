/*
 * Shows a writing task's model essay and its analysis in one scroll view, with an icon that
 * switches between them. The task ID from the launch intent is passed to
 * WritingTaskViewModel.getWritingTaskDetail. The ViewModel's LiveViewData feeds two observers: the
 * StateFrameLayout, which shows loading, error or content, and a callback that fills the rich text
 * views. analyzeView and sampleView stay null until data arrives, so the toggle does nothing
 * before then. isAnalyzeShown records which side is visible and picks the toggle icon.
 */
package com.galdefen.ielts.business.writing.task

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.framework.views.RichTextView
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.galdefen.ielts.business.writing.R

class WritingSampleActivity : AppCompatActivity() {

    private lateinit var taskViewModel: WritingTaskViewModel

    /**
     * Both stay null until refreshView runs. If its text is empty, each one points at the same
     * emptyPlaceHolder view.
     */
    private var analyzeView: View? = null
    private var sampleView: View? = null
    /**
     * True while the analysis side is visible. It is flipped only by the toggle click.
     */
    private var isAnalyzeShown: Boolean = false

    private val buttonClickEvent = ButtonClickEvent("写作范文页面")

    /**
     * Kept so the reload listener asks for the same task again after an error.
     */
    private var code = ""

    companion object {
        private const val TASK_ID = "taskId"
        fun start(context: Context, taskId: String) {
            val intent = Intent(context, WritingSampleActivity::class.java).apply {
                putExtra(TASK_ID, taskId)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.writing_activity_writing_sample)

        code = intent.getStringExtra(TASK_ID) ?: ""

        taskViewModel = ViewModelProvider(this)[WritingTaskViewModel::class.java]
        // The state frame shows loading / error / content states for the task data
        taskViewModel.writingTaskLiveData.observe(this, findViewById<StateFrameLayout>(R.id.state_frame))

        // Runs only when the result carries data. If both the essay and the explanation are empty,
        // the toggle icon is hidden because there is nothing to switch to.
        taskViewModel.writingTaskLiveData.observe(this) {
            it.data?.let { task ->
                if (task.modelEssay.isEmpty() && task.explain.isEmpty()) {
                    findViewById<AppCompatImageView>(R.id.showAnalyze).visibility = View.GONE
                }
                refreshView(task.modelEssay, task.explain)
            }
        }

        findViewById<StateFrameLayout>(R.id.state_frame).setOnReloadListener(object :
            StateFrameLayout.OnReloadListener {
            override fun onReload(v: View) {
                taskViewModel.getWritingTaskDetail(code)
            }
        })
        // The first request is made after both observers are registered. setLoading therefore
        // reaches the state frame at once.
        taskViewModel.getWritingTaskDetail(code)

        findViewById<AppCompatImageView>(R.id.showAnalyze).setOnClickListener {
            // Clicks made before refreshView has assigned both views are ignored.
            if (analyzeView != null && sampleView != null) {
                // Scrolls back to the top before the swap, so the newly shown text starts at its
                // beginning.
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
                if (isAnalyzeShown) {
                    hideAnalyzeView()
                } else {
                    showAnalyzeView()
                }
                findViewById<NestedScrollView>(R.id.scrollView).requestLayout()
                // The flag is flipped after the swap, and the icon is chosen from the new state.
                // While the analysis is showing, the "hide" icon is used.
                isAnalyzeShown = !isAnalyzeShown
                findViewById<AppCompatImageView>(R.id.showAnalyze).setImageResource(
                    if (isAnalyzeShown) R.drawable.writing_icon_task_answer_hide
                    else R.drawable.writing_icon_task_answer_show
                )
            }
        }

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener { onBackPressed() }
    }

    /**
     * Picks the view for each side and loads HTML into it. An empty string uses the placeholder
     * instead of a RichTextView.
     */
    private fun refreshView(modelEssay: String, explain: String) {
        sampleView =
            if (modelEssay.isEmpty()) findViewById<AppCompatImageView>(R.id.emptyPlaceHolder)
            else findViewById<RichTextView>(R.id.answerSample).apply {
                setHtmlContent(modelEssay)
            }

        analyzeView =
            if (explain.isEmpty()) findViewById<AppCompatImageView>(R.id.emptyPlaceHolder)
            else findViewById<RichTextView>(R.id.answerAnalyze).apply {
                setHtmlContent(explain)
            }

        // Every refresh starts on the sample side. This order matters when both sides share the
        // placeholder: the placeholder is hidden first and then shown, so it ends up visible.
        analyzeView?.visibility = View.GONE
        sampleView?.visibility = View.VISIBLE
    }

    private fun hideAnalyzeView() {
        analyzeView?.visibility = View.GONE
        sampleView?.visibility = View.VISIBLE
    }

    private fun showAnalyzeView() {
        analyzeView?.visibility = View.VISIBLE
        sampleView?.visibility = View.GONE
        // Tracked only when the analysis is opened, not when it is closed.
        buttonClickEvent.track("查看解析")
    }
}
