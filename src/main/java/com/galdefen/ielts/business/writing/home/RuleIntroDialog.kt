/*
 * Shows HTML rule text in a bottom-sheet dialog. newInstance puts the text into the fragment
 * arguments under CONTENT, and onCreate reads it back. onViewCreated sets the window animations
 * and renders the text into rule_desc. onResume makes the container that holds the inflated view
 * transparent.
 */
package com.galdefen.ielts.business.writing.home

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.edu.todo.ielts.framework.views.RichTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galdefen.ielts.business.writing.R

class RuleIntroDialog : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(content: String): RuleIntroDialog {
            return RuleIntroDialog().apply {
                // The text is passed through arguments so the framework restores it when the
                // fragment is recreated.
                arguments = bundleOf(CONTENT to content)
            }
        }
    }

    private lateinit var content: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields an empty string, so content is always set before the view is built.
        content = requireArguments().getString(CONTENT, "")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.writing_rule_intro_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setWindowAnimations(R.style.writing_RuleIntroDialogAnim)
        requireView().findViewById<RichTextView>(R.id.rule_desc).setHtmlContent(content)
    }

    override fun onResume() {
        super.onResume()
        // The parent is a ViewParent and exists only once the view is attached, so the code checks
        // both before setting the colour.
        view?.parent?.let { if (it is View) it.setBackgroundColor(Color.TRANSPARENT)}
    }
}

/**
 * This file-private key is shared by newInstance and onCreate.
 */
private const val CONTENT = "content"
