@file:JvmName("TopicTaskFragmentKt")

package com.galdefen.ielts.business.writing.topic

/**
 * Private to this file, so the view model repeats the tag literally.
 */
private const val LOG_TAG = "写作真题"
