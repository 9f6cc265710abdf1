/*
 * A dialog whose subclass supplies a layout id, shown with a transparent window background
 * stretched to the full width and height of the screen.
 */
package com.galdefen.writing

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog

/**
 * A dialog that fills the screen with the layout its subclass names.
 */
abstract class BaseFullScreenDialog(context: Context) : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResID())
        // The background is set before the layout because the default dialog background would
        // otherwise leave an inset frame.
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    abstract fun layoutResID(): Int
}
