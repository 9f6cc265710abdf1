package com.jalranix.android.course.enrolldetail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this class by its name, so the name must stay as it is
class `EnrolledCourseDetailsActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Throws ClassCastException if the target is any other class.
    val substitute = target as EnrolledCourseDetailsActivity
    // Reads the same "id" extra that start() writes. A missing extra gives an empty ID.
    substitute.courseId = substitute.intent.getStringExtra("id") ?: ""
  }
}
