package com.galdefen.ielts.business.writing.forecast

/**
 * File-private, so only code in this file uses this tag.
 */
private const val LOG_TAG = "写作机经-历史预测"
