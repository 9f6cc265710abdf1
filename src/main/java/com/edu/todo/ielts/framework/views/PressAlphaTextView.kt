/*
 * Gives a TextView press feedback without a selector drawable. Each time the drawable state
 * changes, its alpha is set from the pressed state.
 */
package com.edu.todo.ielts.framework.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that turns half transparent while pressed.
 */
class PressAlphaTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Runs whenever the view's state changes, including press and release, so alpha follows the
     * touch.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        alpha = if (isPressed) 0.5f else 1f
    }
}
