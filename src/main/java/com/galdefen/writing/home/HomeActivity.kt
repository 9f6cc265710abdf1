/*
 * Hosts the three-tab home screen: it builds the home, course and mine fragments, hands them to
 * PageFragmentManager, and wires each bottom-bar child to showTab by its position. showTab keeps
 * the bar's selected child and the shown fragment in step. A login-state observer sends a
 * logged-out user back to tab 0 and asks PopupAdHelper for the small ad on each logged-in
 * emission. Two back presses within two seconds finish every activity in the task.
 */
package com.galdefen.writing.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.business.user.LoginInvalidMonitor
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.writing.R
import com.galdefen.writing.home.coursetab.CourseTabFragment
import timber.log.Timber

class HomeActivity : AppCompatActivity(R.layout.home_activity) {

    companion object {

        private const val LOG_TAG = "首页"
        fun getIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
        }

        fun start(context: Context) {
            context.startActivity(getIntent(context))
        }
    }

    private var pageFragmentManager: PageFragmentManager? = null
    private var popupAdHelper: PopupAdHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.tag(LOG_TAG).d("onCreate")
        // This runs before super.onCreate because that call is where the saved bundle is read to
        // restore fragments.
        if (savedInstanceState != null) {
            //加上这句，系统不会保存Fragment的状态
            PageFragmentManager.clearFragmentState(savedInstanceState)
        }
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)

        //登录失效监控
        LoginInvalidMonitor.startMonitor(this)

        popupAdHelper = PopupAdHelper(this)
        // The small ad is requested once here and again on every logged-in emission of the
        // observer below.
        popupAdHelper?.showSmallAd()

        val fragments = listOf<Fragment>(
            HomeTabFragment(),
            CourseTabFragment(),
            MineTabFragment()
        )
        // The order of this list sets the tab indices, so it must match the order of the bottom
        // bar's children.
        pageFragmentManager = PageFragmentManager(
            this,
            supportFragmentManager,
            R.id.main_fragment_container,
            fragments
        )

        //选中页面切换监听
        findViewById<LinearLayout>(R.id.bottomBar).children.forEachIndexed { index, view ->
            view.setOnClickListener {
                showTab(index)
            }
        }
        //默认选中
        findViewById<LinearLayout>(R.id.bottomBar).children.firstOrNull()?.performClick()


        getUserManager(this).getLoginStateLiveData2(false).observe(this) {
            if (it.isLogin().not()) {
                //未登录-默认跳转到首页
                showTab(0)
            }

            if (it.isLogin()) {
                popupAdHelper?.showSmallAd()
            }
        }


    }

    /**
     * Holds SystemClock uptime in milliseconds and starts at 0, so the first press only shows the
     * toast.
     */
    private var lastBackPressTime = 0L
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Example: a press at 10,000 ms stores that time, and a press at 11,500 ms gives
                // 1,500 < 2,000, so every activity in the task finishes. A press at 12,500 ms
                // instead restarts the window.
                if (SystemClock.uptimeMillis() - lastBackPressTime < 2 * 1000) {
                    finishAffinity()
                } else {
                    lastBackPressTime = SystemClock.uptimeMillis()
                    ToastUtils.showLong("再次点击退出")
                }
            }
        }
        // Returns false for every key, including back, so the event is always reported as not
        // handled.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(LOG_TAG).d("onDestroy")
    }

    /**
     * Marks only the child at index as selected and clears all the others, then asks the manager
     * to show the fragment at that same position.
     */
    private fun showTab(index: Int) {
        findViewById<LinearLayout>(R.id.bottomBar).children.forEachIndexed { idx, view ->
            view.isSelected = idx == index
        }
        pageFragmentManager?.show(index)
    }
}
