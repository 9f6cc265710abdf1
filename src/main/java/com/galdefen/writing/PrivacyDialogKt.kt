/*
 * Builds the protocol line used by the consent dialogs as spanned text with three titled links,
 * each blue, not underlined, and opening a page in BaseBrowserActivity when tapped. The JvmName
 * keeps the Java-facing class name as PrivacyDialogKt.
 */
@file:JvmName("PrivacyDialogKt")

package com.galdefen.writing

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.galdefen.android.browser.BaseBrowserActivity

private const val LOG_TAG: String = "隐私权限对话框"

/**
 * Shared by the ForegroundColorSpan and by updateDrawState in clickSpan.
 */
private val LINK_COLOR = Color.parseColor("#0000FF")

/**
 * 配置协议行, 显示服务协议、隐私协议与儿童隐私保护协议
 */
fun TextView.configProtocolLine() {
    // Without this movement method the ClickableSpans would not receive taps.
    movementMethod = LinkMovementMethod.getInstance()

    val spanBuilder = SpannableStringBuilder()

    spanBuilder.append("您可以阅读完整版")

    // Each link repeats the same steps: record the length before appending the title, append it,
    // then span from that start to the new end, so only the bracketed title is colored and
    // clickable.
    var parentStart = spanBuilder.length
    spanBuilder.append("《服务协议》")
    arrayOf<Any>(ForegroundColorSpan(LINK_COLOR), clickSpan {
        BaseBrowserActivity.start(it.context, "https://static-image.vendor.example/image/jslib_base/html/service.html")
    }).forEach {
        // With SPAN_INCLUSIVE_EXCLUSIVE, the separator appended right after the title stays
        // outside the span.
        spanBuilder.setSpan(it, parentStart, spanBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    spanBuilder.append("、")

    parentStart = spanBuilder.length
    spanBuilder.append("《隐私协议》")
    arrayOf<Any>(ForegroundColorSpan(LINK_COLOR), clickSpan {
        BaseBrowserActivity.start(
            it.context,
            "https://www.vendor.example/ompScript/api_omp/app_document/get_doc?appname=vendor_writing&docname=privacy"
        )
    }).forEach {
        spanBuilder.setSpan(it, parentStart, spanBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    spanBuilder.append("和")

    parentStart = spanBuilder.length
    spanBuilder.append("《儿童隐私保护协议》")
    arrayOf<Any>(ForegroundColorSpan(LINK_COLOR), clickSpan {
        // This link uses the CHILD_PRIVACY_PROTOCOL_URL constant rather than an inline address.
        BaseBrowserActivity.start(it.context, CHILD_PRIVACY_PROTOCOL_URL)
    }).forEach {
        spanBuilder.setSpan(it, parentStart, spanBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    // The builder is copied into an immutable SpannedString, so the text shown does not change
    // with later edits to the builder.
    text = SpannedString(spanBuilder)
}

private fun clickSpan(action: (view: View) -> Unit): ClickableSpan {
    return object : ClickableSpan() {
        override fun onClick(widget: View) {
            action(widget)
        }

        /**
         * Replaces the default link look with the same blue and no underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = LINK_COLOR
            ds.isUnderlineText = false
        }
    }
}
