/*
 * Copies the launching intent's "id" string extra into VipCourseIntroActivity.vipCourseId when
 * ARouter calls inject; the target must be that activity, or the cast throws.
 */
package com.jalranix.android.course.courseintro

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VipCourseIntroActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as VipCourseIntroActivity
        // A missing extra becomes an empty string.
        substitute.vipCourseId = substitute.intent.getStringExtra("id") ?: ""
    }

}
