package com.galdefen.android.keyboard

/**
 * What the keys of [QwertInputMethod] send.
 */
interface InputMethodListener {
    fun onInput(c: Char)

    fun onDelete()

    fun onEnter()
}
