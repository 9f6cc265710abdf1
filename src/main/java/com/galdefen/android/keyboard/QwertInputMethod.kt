/*
 * Builds the keyboard in code as a vertical stack of horizontal rows, with one TextView per entry
 * of ROWS. Each click goes through onKey, which toggles case for shift or forwards a character,
 * delete or enter to the listener from setInputMethodListener. The shift state lives in upperCase
 * and is mirrored on the labels of the letter keys, which keyView collects as it builds them.
 * Clicks made before a listener is set are dropped.
 */
package com.galdefen.android.keyboard

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * An English QWERTY keyboard: letters (the shift key switches case), space, punctuation, delete
 * and enter, sent to the [InputMethodListener].
 */
class QwertInputMethod @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        const val KEY_SHIFT = "⇧"
        const val KEY_DELETE = "⌫"
        const val KEY_SPACE = "space"
        const val KEY_ENTER = "enter"
        /**
         * Rows run top to bottom. KEY_SPACE gets weight 4 and every other key weight 1, so in the
         * last row space takes 4 of 9 weight units.
         */
        private val ROWS = listOf(
            listOf("q", "w", "e", "r", "t", "y", "u", "i", "o", "p"),
            listOf("a", "s", "d", "f", "g", "h", "j", "k", "l"),
            listOf(KEY_SHIFT, "z", "x", "c", "v", "b", "n", "m", KEY_DELETE),
            listOf(",", ".", "'", KEY_SPACE, "?", KEY_ENTER)
        )
    }

    private var listener: InputMethodListener? = null
    private var upperCase = false
    /**
     * Holds only the single-letter keys, so shift relabels a to z and leaves punctuation and the
     * special keys alone.
     */
    private val letterKeys = mutableListOf<TextView>()

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#FFD1D5DB"))
        val gap = dp(3f)
        setPadding(gap, gap, gap, gap)
        for (row in ROWS) {
            val line = LinearLayout(context)
            line.orientation = HORIZONTAL
            for (key in row) {
                // Width 0 with a weight splits the row by weight. Each key also gets gap margins
                // on every side, so neighbouring keys sit 2*gap apart.
                line.addView(keyView(key), LayoutParams(0, dp(44f), if (key == KEY_SPACE) 4f else 1f).apply {
                    setMargins(gap, gap, gap, gap)
                })
            }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setInputMethodListener(listener: InputMethodListener) {
        this.listener = listener
    }

    private fun keyView(key: String) = TextView(context).apply {
        text = key
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setTextColor(Color.parseColor("#FF111111"))
        // Multi-character labels (space, enter) and shift and delete get the darker background.
        // Shift and delete are single characters, so they are tested by name.
        val special = key.length > 1 || key == KEY_SHIFT || key == KEY_DELETE
        setBackgroundColor(Color.parseColor(if (special) "#FFADB3BC" else "#FFFFFFFF"))
        if (key.length == 1 && key[0].isLetter()) letterKeys += this
        setOnClickListener { onKey(key) }
    }

    private fun onKey(key: String) {
        // Any key not matched by name is a letter or punctuation, and its one character is sent.
        // It is uppercased only while shift is on: 'q' sends 'Q' after one shift press, and
        // uppercaseChar leaves ',' unchanged.
        when (key) {
            KEY_SHIFT -> {
                upperCase = !upperCase
                // Relabels from each key's current text, so the labels stay in step with upperCase
                // after any number of presses.
                letterKeys.forEach { it.text = if (upperCase) it.text.toString().uppercase() else it.text.toString().lowercase() }
            }
            KEY_DELETE -> listener?.onDelete()
            KEY_SPACE -> listener?.onInput(' ')
            KEY_ENTER -> listener?.onEnter()
            else -> listener?.onInput(if (upperCase) key[0].uppercaseChar() else key[0])
        }
    }

    /**
     * Converts dp to pixels by screen density and truncates; for example, 44dp at density 2.0
     * gives 88 px.
     */
    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
