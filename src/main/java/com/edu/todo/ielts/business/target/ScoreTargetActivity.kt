/*
 * Hosts the score-target screen: onCreate makes the status bar transparent in light mode, sets the
 * layout, gets the ScoreTargetViewModel and wires its three LiveData streams to the views.
 * headerLiveData shows or hides the status-bar spacer and header together, skipLiveData closes the
 * screen when true, and progressLiveData sets the progress bar. The skip button closes the screen
 * and posts a SkipMessage on the default EventBus.
 */
package com.edu.todo.ielts.business.target

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.framework.views.StatusBarSpace
import org.greenrobot.eventbus.EventBus

class ScoreTargetActivity : AppCompatActivity() {

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, ScoreTargetActivity::class.java)
        }

        fun start(context: Context) {
            context.startActivity(getIntent(context))
        }
    }

    private lateinit var viewModel: ScoreTargetViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.target_activity_main)
        // ViewModelProvider(this) keeps the same view model across configuration changes, so the
        // observers below get the latest values again after recreation.
        viewModel = ViewModelProvider(this).get(ScoreTargetViewModel::class.java)

        viewModel.headerLiveData.observe(this) {
            if (it) {
                showHeaderLayout()
            } else {
                hideHeaderLayout()
            }
        }
        viewModel.skipLiveData.observe(this) {
            if (it) {
                finish()
            }
        }
        viewModel.progressLiveData.observe(this) {
            val bar = findViewById<ProgressBar>(R.id.progress)
            bar.progress = it
        }
        val backBtn = findViewById<AppCompatImageView>(R.id.back_button)
        backBtn.setOnClickListener {
            onBackPressed()
        }
        val skipBtn = findViewById<AppCompatTextView>(R.id.btnSkip)
        skipBtn.setOnClickListener {
            // finish() only schedules the close, so the SkipMessage post below still runs
            // afterwards.
            finish()
            EventBus.getDefault().post(SkipMessage())
        }
    }

    private fun hideHeaderLayout() {
        // Both views change together, keeping the status-bar spacer tied to the header's
        // visibility.
        findViewById<StatusBarSpace>(R.id.statusBar).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.headerLayout).visibility = View.GONE
    }

    private fun showHeaderLayout() {
        findViewById<StatusBarSpace>(R.id.statusBar).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.headerLayout).visibility = View.VISIBLE
    }
}
