/*
 * Runs a course purchase. The course intro is fetched for the current user on the io scheduler;
 * then, on the main thread, the code either shows the server's message or hands the discount price
 * to BillingStandIn.pay. A successful payment posts a PayBill event on EventBus and opens the
 * pay-success screen with a PayResultEntity extra. A refused payment or a failed request ends in a
 * toast.
 */
package com.galdefen.android.order

import android.app.Application
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.android.order.pay.BillingStandIn
import com.galdefen.android.order.pay.result.PayResultEntity
import com.jalranix.android.course.CoursePaySuccessActivity
import com.jalranix.android.course.courseintro.CourseIntroApiService.CourseIntroParams
import com.jalranix.android.course.courseintro.CourseIntroInjectionUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * 课程购买：取课程（商品）信息，交给支付；支付成功后发出账单并打开支付成功页
 */
object OrderComponent {
    private const val TAG = "课程购买"

    fun startCoursePayPage(courseId: String) {
        // The application context is used both for the request and to start the activity, hence
        // NEW_TASK below.
        val app: Application = Utils.getApp()
        val userId = getUserManager(app).userId
        CourseIntroInjectionUtil.getCourseIntroApiService(app)
            .requestCourseIntro(CourseIntroParams(courseId, userId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val course = it.data
                // A failed result and a missing course both stop here. The server's msg is shown
                // when present, otherwise a fixed text.
                if (!it.isSuccess || course == null) {
                    ToastUtils.showShort(it.msg ?: "获取课程信息失败")
                    return@subscribe
                }
                val result = PayResultEntity(course.jumpPath, course.discountPrice, course.name, courseId)
                // The pay call runs on the main thread, and its Boolean return picks the branch.
                if (BillingStandIn.pay(courseId, course.discountPrice)) {
                    Timber.tag(TAG).i("支付成功,$courseId")
                    EventBus.getDefault().post(PayBill(courseId, course.discountPrice))
                    // NEW_TASK is needed because app is not an activity context.
                    app.startActivity(
                        Intent(app, CoursePaySuccessActivity::class.java)
                            .putExtra("result", result)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } else {
                    Timber.tag(TAG).i("未支付,$courseId")
                    ToastUtils.showShort("订单未支付")
                }
            }, {
                // Errors from the course request arrive here; they are logged under TAG and
                // followed by a generic network toast.
                Timber.tag(TAG).e(it, "获取课程信息")
                ToastUtils.showShort("网络错误，请稍后再试")
            })
    }
}
