/*
 * A full-screen hint dialog whose title and content are set through chainable setters and copied
 * into the layout's views in onCreate, while a value left null keeps the layout's own text.
 */
package com.galdefen.writing

import android.content.Context
import android.os.Bundle
import android.widget.TextView

class PermissionHintDialog(context: Context) : BaseFullScreenDialog(context) {
    private var mTitle: String? = null
    private var mContent: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The values are applied only here, so setters called after the dialog is created do not
        // update the views.
        mTitle?.let { findViewById<TextView>(R.id.title).text = it }
        mContent?.let { findViewById<TextView>(R.id.content).text = it }
    }

    fun setTitle(title: String): PermissionHintDialog {
        this.mTitle = title
        return this
    }

    fun setContent(content: String): PermissionHintDialog {
        this.mContent = content
        return this
    }

    override fun layoutResID(): Int = R.layout.dialog_permission_hint
}
