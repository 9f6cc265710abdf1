/*
 * Shows a writing task's keyKing text as HTML, or a placeholder image when that text is empty. It
 * uses the same WritingTaskViewModel as the sample page. The prediction ID from the launch intent
 * is the code passed to getWritingTaskDetail. The StateFrameLayout observes the LiveViewData to
 * show loading or error states. A second observer switches between the placeholder and the
 * RichTextView once data arrives.
 */
package com.galdefen.ielts.business.writing.task

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.framework.views.RichTextView
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.galdefen.ielts.business.writing.R

class WritingThoughtsActivity : AppCompatActivity() {

    private lateinit var taskViewModel: WritingTaskViewModel

    companion object {
        private const val KEY_PREDICTIONID = "predictionId"
        fun start(context: Context, predictionId: String) {
            val intent = Intent(context, WritingThoughtsActivity::class.java).apply {
                putExtra(KEY_PREDICTIONID, predictionId)
            }
            context.startActivity(intent)
        }
    }

    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.writing_activity_writing_thoughts)

        // Missing extras fall back to an empty string instead of null.
        code = intent.getStringExtra(KEY_PREDICTIONID) ?: ""

        taskViewModel = ViewModelProvider(this)[WritingTaskViewModel::class.java]

        // The state frame handles the loading, error and network-error states set by the
        // ViewModel.
        taskViewModel.writingTaskLiveData.observe(this, findViewById<StateFrameLayout>(R.id.state_frame))

        taskViewModel.writingTaskLiveData.observe(this) {
            it.data?.let { task ->
                if (task.keyKing.isEmpty()) {
                    findViewById<AppCompatImageView>(R.id.emptyPlaceHolder).visibility = View.VISIBLE
                    findViewById<RichTextView>(R.id.taskDesc).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.emptyPlaceHolder).visibility = View.GONE
                    findViewById<RichTextView>(R.id.taskDesc).visibility = View.VISIBLE
                    findViewById<RichTextView>(R.id.taskDesc).apply {
                        // it.data is the same object as task here.
                        setHtmlContent(it.data!!.keyKing)
                    }
                }
            }
        }

        // The intent is read again for the request. It yields the same value as code.
        taskViewModel.getWritingTaskDetail(intent.getStringExtra(KEY_PREDICTIONID) ?: "")

        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener { onBackPressed() }
    }
}
