/*
 * Shows a text-editing overlay driven by its own on-screen keyboard view, with the system soft
 * keyboard suppressed. show() fills the field, adds the panel to the activity's content view and
 * slides the bottom container up. dismiss() slides it down and removes the panel once the
 * animation ends. Keyboard events edit the field at its selection; the complete button passes the
 * text to onInput, while tapping outside or pressing back calls onClose first. A back callback
 * exists only between attach and detach, and layout changes of the bottom container report its
 * height through onKeyBoardHeight.
 */
package com.galdefen.android.browser

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.galdefen.android.keyboard.InputMethodListener
import com.galdefen.android.keyboard.QwertInputMethod
import kotlin.math.max
import kotlin.math.min

class InputMethodPanel(
    private val activity: AppCompatActivity,
    private val onInput: (String) -> Unit,
    private val onClose: () -> Unit,
    private val onKeyBoardHeight: (Int) -> Unit
) : FrameLayout(activity) {

    companion object{
        private const val LOG_TAG = "InputHandler"
    }

    private val editText: AppCompatEditText
    private val inputLeft: ImageView
    private val inputRight: ImageView
    private val inputComplete: TextView
    private val inputMethodListener: InputMethodListener
    private var onBackPressedCallback: OnBackPressedCallback? = null

    init {
        inflate(context, R.layout.browser_english_input_method, this)
        editText = findViewById(R.id.text_input)
        inputLeft = findViewById(R.id.input_left)
        inputRight = findViewById(R.id.input_right)
        inputComplete = findViewById(R.id.input_complete)
        inputMethodListener = object : InputMethodListener {
            override fun onInput(c: Char) {
                // selectionStart can be -1 with no selection, so both ends are clamped to 0 and
                // ordered; replacing the range inserts at a bare cursor or overwrites a selection,
                // e.g. 'x' over 2..5 of "abcdefg" gives "abxfg".
                val start = max(editText.selectionStart, 0)
                val end = max(editText.selectionEnd, 0)
                editText.text?.replace(min(start, end), max(start, end), c.toString(), 0, 1)
            }

            override fun onDelete() {
                val start = max(editText.selectionStart, 0)
                val end = max(editText.selectionEnd, 0)
                // A bare cursor deletes the character before it (cursor 3 in "abcd" gives "abd");
                // at 0 the range is empty and nothing changes, while a selection is removed whole.
                if (start == end && end - 1 >= 0) {
                    editText.text?.delete(end - 1, end)
                } else {
                    editText.text?.delete(start, end)
                }
            }

            override fun onEnter() {
                // Enter goes through the complete button's listener, so it delivers the text and
                // dismisses exactly as a tap would.
                inputComplete.performClick()
            }

        }
        // Consume clicks so they don't reach the views underneath the panel
        setOnClickListener {

        }
        // Only outside taps and back call onClose; completing calls onInput instead.
        findViewById<View>(R.id.touch_outside).setOnClickListener {
            onClose()
            dismiss()
        }
        inputLeft.setOnClickListener {
            try {
                // Moves one place left, stopping at 0; any selection collapses to a single cursor.
                val i = max(max(editText.selectionStart, 0) - 1, 0)
                editText.setSelection(i)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        inputRight.setOnClickListener {
            try {
                // Moves one place right, capped at the text length, so a cursor at 4 in a
                // 4-character text stays at 4.
                val i = max(editText.selectionStart, 0) + 1
                editText.setSelection(min(i, editText.text?.length ?: 0))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        inputComplete.setOnClickListener {
            // A null Editable becomes an empty string, so onInput never receives null.
            val text = editText.text?.toString() ?: ""
            onInput(text)
            dismiss()
        }
        findViewById<QwertInputMethod>(R.id.qwert_input_method).setInputMethodListener(inputMethodListener)
        // Keeps the field focusable with a visible cursor while the system keyboard stays hidden.
        editText.notShowInputMethod()
        // Fires on every layout pass of the container, so the callback sees each height change.
        findViewById<LinearLayout>(R.id.bottom_container).addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> onKeyBoardHeight(v.height) }
    }

    private fun EditText.notShowInputMethod(){
        showSoftInputOnFocus = false
        setTextIsSelectable(true)
        isFocusableInTouchMode = true
        requestFocus()
        // This applies to the whole activity window, not only this field.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added last, this callback runs before earlier ones on the dispatcher, so back closes the
        // panel first.
        onBackPressedCallback = object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                onClose()
                dismiss()
            }
        }
        onBackPressedCallback?.let {
            activity.onBackPressedDispatcher.addCallback(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing and clearing on detach keeps repeated show/dismiss cycles from stacking
        // callbacks.
        onBackPressedCallback?.remove()
        onBackPressedCallback = null
    }

    fun show(defaultText: String?) {
        editText.setText(defaultText)
        if (!defaultText.isNullOrEmpty()) {
            // Puts the cursor after the default text; null or empty text leaves it at 0.
            editText.setSelection(defaultText.length)
        }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(this)
        // Starts one parent height below and slides into place over 200 ms.
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f).apply {
            duration = 200
            fillAfter = false
        }
        findViewById<LinearLayout>(R.id.bottom_container).startAnimation(animation)
    }

    fun dismiss() {
        // The reverse slide; the panel stays attached until the animation ends.
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f).apply {
            duration = 200
            fillAfter = false
            setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    (parent as? ViewGroup)?.removeView(this@InputMethodPanel)
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
        }
        findViewById<LinearLayout>(R.id.bottom_container).startAnimation(animation)
    }
}
