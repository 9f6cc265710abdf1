package com.jalranix.android.course.enroll

/**
 * 免费课程报名成功的事件（EventBus）
 */
class EnrollSuccessMessage
