/*
 * Extends RadioGroup so that radio buttons nested at any depth inside added rows behave as a
 * single exclusive group. Each RadioButton found under a newly added child gets the shared
 * buttonListener. That listener records the checked id, unchecks every other button in the tree
 * and notifies the stored outer listener. The check, clearCheck and getCheckedRadioButtonId
 * overrides work only through the buttons' own checked state and the recorded id, not through
 * RadioGroup's built-in tracking.
 */
package com.edu.todo.ielts.business.target

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * A RadioGroup whose radio buttons may sit inside rows (nested layouts): checking one unchecks the
 * others and reports it to the OnCheckedChangeListener.
 */
class MultiLineRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RadioGroup(context, attrs) {
    /**
     * Stored here rather than passed to super, so it is called only from buttonListener.
     */
    private var listener: OnCheckedChangeListener? = null
    /**
     * Holds View.NO_ID while nothing is checked.
     */
    private var checkedButtonId = View.NO_ID

    private val buttonListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (isChecked && button.id != checkedButtonId) {
            // The id is recorded before the other buttons are unchecked. Their callbacks then
            // report false with an id that no longer matches, so they hit neither branch.
            checkedButtonId = button.id
            radioButtons(this).filter { it !== button }.forEach { it.isChecked = false }
            listener?.onCheckedChanged(this, button.id)
        } else if (!isChecked && button.id == checkedButtonId) {
            checkedButtonId = View.NO_ID
        }
    }

    /**
     * The listener is set after super.addView, so it replaces any listener RadioGroup attaches to
     * direct RadioButton children. Only buttons already inside child at this moment are wired.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        radioButtons(child).forEach { it.setOnCheckedChangeListener(buttonListener) }
    }

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun getCheckedRadioButtonId(): Int = checkedButtonId

    /**
     * findViewById searches nested rows as well; an unknown id does nothing. Checking an already
     * checked button fires no callback.
     */
    override fun check(id: Int) {
        findViewById<RadioButton>(id)?.isChecked = true
    }

    /**
     * The checked button's callback resets checkedButtonId to NO_ID; the outer listener is not
     * told.
     */
    override fun clearCheck() {
        radioButtons(this).forEach { it.isChecked = false }
    }

    /**
     * Depth-first in child order; a RadioButton passed directly yields just itself.
     */
    private fun radioButtons(view: View): List<RadioButton> = when (view) {
        is RadioButton -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { radioButtons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
