/*
 * Renders an HTML string as styled text through HtmlCompat. It also installs LinkMovementMethod so
 * that link spans in that text respond to taps.
 */
package com.edu.todo.ielts.framework.views

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/**
 * A TextView showing HTML text.
 */
class RichTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setHtmlContent(html: String) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Without this method, the URL spans would render but not respond to clicks.
        movementMethod = LinkMovementMethod.getInstance()
    }
}
