/*
 * Fills a CourseIntroActivity's courseId from its launching intent's "id" extra, as ARouter's
 * ISyringe injection hook.
 */
package com.jalranix.android.course.courseintro

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CourseIntroActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = `object` as CourseIntroActivity

    // A missing extra becomes an empty string.
    substitute. courseId = substitute.getIntent().getStringExtra("id") ?:""
  }
}
