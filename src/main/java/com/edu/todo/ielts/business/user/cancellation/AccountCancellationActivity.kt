/*
 * Hosts the account cancellation flow. It sets a transparent status bar with dark icons and
 * inflates the layout that holds the flow's fragments. It keeps the title bar in sync with an
 * activity-scoped CancellationViewModel that those fragments write to.
 */
package com.edu.todo.ielts.business.user.cancellation

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.business.target.R

class AccountCancellationActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AccountCancellationActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.activity_account_cancellation)
        findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener { finish() }

        // 监听ViewModel的标题变更
        val viewModel = ViewModelProvider(this).get(CancellationViewModel::class.java)
        // The observer is bound to this activity's lifecycle, so titles posted by the fragments
        // are applied only while the activity is active.
        viewModel.changeTitleLiveData.observe(this, {
            findViewById<AppCompatTextView>(R.id.titleView).text = it
        })
    }
}
