/*
 * Fills CoursePaySuccessActivity.payResult from the intent's "result" parcelable extra. inject
 * must be given that activity, because the cast throws for any other object.
 */
package com.jalranix.android.course

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CoursePaySuccessActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        var substitute = `object` as CoursePaySuccessActivity
        substitute.payResult = substitute.intent.getParcelableExtra("result")
    }
}
