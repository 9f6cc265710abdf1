package com.galdefen.ielts.business.writing.topic

/**
 * This matches the Timber tag the view model uses, so their logs filter together.
 */
private const val LOG_TAG = "写作真题"
