package com.jalranix.android.course.courseintro

/**
 * Shared Timber tag for this package's log lines.
 */
internal const val LOG_TAG = "课程介绍页面"
