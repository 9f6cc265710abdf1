/*
 * Screen shown after a course payment. It reads a PayResultEntity from the "result" intent extra
 * and shows its price and goods name. The contact button opens the entity's jumpPath through
 * AppActionHandler. It also offers calendar reminders: if WRITE_CALENDAR is already granted,
 * events for the goodsId are inserted at once; otherwise a dialog asks first, and its positive
 * button starts the permission request. Each button choice and a successful grant are tracked
 * through one ButtonClickEvent.
 */
package com.jalranix.android.course

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.framework.views.NoticeDialog
import com.edu.todo.ielts.service.R
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.jalranix.android.course.enroll.CalendarPermissionUtil
import com.jalranix.android.course.enroll.EnrollViewModel
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.order.pay.result.PayResultEntity

import timber.log.Timber

class CoursePaySuccessActivity : AppCompatActivity() {
    /**
     * JvmField so the ARouter injector can assign this field directly; onCreate also reads the
     * same extra into it.
     */
    @JvmField
    var payResult: PayResultEntity? = null
    private var dialog: Dialog? = null
    private lateinit var viewModel: EnrollViewModel
    private val buttonClickEvent = ButtonClickEvent("支付成功页面")  //插码

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.course_pay_success_activity)
        //状态栏颜色改为亮色
        BarUtils.setStatusBarLightMode(this, true)

        payResult = intent.getParcelableExtra("result")

        viewModel = ViewModelProvider(this).get(EnrollViewModel::class.java)
        findViewById<ImageView>(R.id.back_button).setOnClickListener { onBackPressed() }
        val course = payResult
        // With no pay result this is an empty string, so the contact button parses an empty Uri.
        val jumpPath = course?.jumpPath ?: ""
        findViewById<TextView>(R.id.price_text).text = "￥ " + course?.actualPrice
        findViewById<TextView>(R.id.course_name).text = course?.goodsName
        findViewById<TextView>(R.id.join_assistant_button).setOnClickListener {
            buttonClickEvent.track("联系老师")
            val uri = Uri.parse(jumpPath)
            AppActionHandler.handleInnerAction(this, uri)
        }
        // Only WRITE_CALENDAR is checked here. CalendarPermissionUtil still runs its own request
        // in both branches before inserting.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            //插入日历
            insertCalendarEvents(payResult?.goodsId ?: "")
        } else {
            // Kept in a field so onDestroy can dismiss it if the activity closes while the dialog
            // is showing.
            dialog = NoticeDialog(this, message = "是否将课程提醒添加到日历中")
                .setPositiveButton("好的") {
                    buttonClickEvent.track("申请日历权限")
                    insertCalendarEvents(payResult?.goodsId ?: "")
                }
                .setNegativeButton("暂不添加") {
                    buttonClickEvent.track("拒绝日历权限")
                }
            dialog?.show()
        }
    }

    // 插入日历
    private fun insertCalendarEvents(goodsId: String) {
        // The callback gets whether permission was granted. Events are inserted only when it is
        // true, and a refusal is only logged.
        CalendarPermissionUtil.requestCalendarPermissions(this@CoursePaySuccessActivity) {
            if (it) {
                Timber.tag(LOG_TAG).i("获取日历权限成功")
                buttonClickEvent.track("日历权限获取成功")
                // Uses the application context, so the insertion does not hold on to this
                // activity.
                CalendarPermissionUtil.insertCalendarEvents(application,goodsId)
            } else {
                Timber.tag(LOG_TAG).i("获取日历权限失败")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here stops the dialog's window from outliving the destroyed activity.
        dialog?.dismiss()
    }

    companion object {
        private const val LOG_TAG = "课程支付成功"
    }
}
