/*
 * Overlays a full-size state panel on top of its content children and switches the panel by
 * ViewState. The panel holds weighted spacers, a spinner, a message and a reload button. It is
 * added once after inflation and brought to the front on each state change, so later children
 * cannot cover it. The view is itself an Observer, so it can observe a LiveViewData directly.
 * CONTENT hides the panel. The other states show it with a spinner, an error message and a reload
 * button as each state needs. LOADING after content has been shown is ignored unless
 * showLoadingWhenRefresh is set.
 */
package com.edu.todo.ielts.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.edu.todo.ielts.framework.R
import com.edu.todo.ielts.framework.views.mvvm.ViewData

/**
 * Shows its children (the content) or, over them, a loading, empty, error or network-error panel
 * with a reload button. Observe a LiveViewData with it to follow its states.
 */
class StateFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Observer<ViewData<*>> {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnReloadListener {
        fun onReload(view: View)
    }

    private var onReloadListener: OnReloadListener? = null
    private var showLoadingWhenRefresh = false
    /**
     * Set by the first CONTENT state. No method here resets it, so later LOADING states are judged
     * as refreshes.
     */
    private var contentShown = false

    /**
     * Weighted spacers above and below the panel's content. The ratio of their weights places it
     * vertically.
     */
    private val topSpace = View(context)
    private val bottomSpace = View(context)
    private val loadingView = LoadingAnimationView(context)
    private val messageView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0xFF666666.toInt())
        textSize = 14f
    }
    private val reloadButton = Button(context).apply {
        setText(R.string.state_frame_layout_reload)
        // Reports this layout, not the button, as the view that was clicked.
        setOnClickListener { onReloadListener?.onReload(this@StateFrameLayout) }
    }
    private val statePanel = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(0xFFFFFFFF.toInt())
        // Clickable, so touches on the panel are consumed instead of reaching the content beneath
        // it.
        isClickable = true
        visibility = View.GONE
        val wrap = LinearLayout.LayoutParams.WRAP_CONTENT
        // Zero-height views with weight 0.5 each split the free height evenly, centring the
        // panel's content.
        addView(topSpace, LinearLayout.LayoutParams(0, 0, 0.5f))
        addView(loadingView, LinearLayout.LayoutParams(wrap, wrap))
        addView(messageView, LinearLayout.LayoutParams(wrap, wrap).apply { topMargin = dp(12) })
        addView(reloadButton, LinearLayout.LayoutParams(wrap, wrap).apply { topMargin = dp(12) })
        addView(bottomSpace, LinearLayout.LayoutParams(0, 0, 0.5f))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Added after the XML children, so the panel is drawn above them.
        bringStatePanelToFront()
    }

    private fun bringStatePanelToFront() {
        // Adds the panel on the first call only. Later calls just raise it above any children
        // added since.
        if (statePanel.parent == null) {
            addView(statePanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        } else {
            statePanel.bringToFront()
        }
    }

    fun setOnReloadListener(listener: OnReloadListener) {
        onReloadListener = listener
    }

    /** Whether a LOADING after the content was shown covers it again (default: no). */
    fun showLoadingWhenRefresh(show: Boolean) {
        showLoadingWhenRefresh = show
    }

    /** Where the panel sits vertically: 0 top, 0.5 centre (default), 1 bottom. */
    fun setVerticalBias(bias: Float) {
        (topSpace.layoutParams as LinearLayout.LayoutParams).weight = bias
        (bottomSpace.layoutParams as LinearLayout.LayoutParams).weight = 1 - bias
        statePanel.requestLayout()
    }

    /**
     * A null value is ignored, and the current state stays on screen.
     */
    override fun onChanged(value: ViewData<*>?) {
        value?.let { showViewState(it.viewState, it.message) }
    }

    fun showViewState(viewState: ViewState, message: String?) {
        bringStatePanelToFront()
        // Leaves existing content visible during a refresh; the panel stays as it was.
        if (viewState == ViewState.LOADING && contentShown && !showLoadingWhenRefresh) {
            return
        }
        if (viewState == ViewState.CONTENT) {
            contentShown = true
            statePanel.visibility = View.GONE
            return
        }
        statePanel.visibility = View.VISIBLE
        // The spinner shows only for LOADING.
        loadingView.visibility = if (viewState == ViewState.LOADING) View.VISIBLE else View.GONE
        // Reload is offered only for the two error states; EMPTY and LOADING hide it.
        reloadButton.visibility =
            if (viewState == ViewState.OTHER_ERROR || viewState == ViewState.NET_ERROR) View.VISIBLE else View.GONE
        // LOADING always shows the fixed loading text. The other states use the given message and
        // fall back to their default string when it is null.
        messageView.text = when (viewState) {
            ViewState.LOADING -> context.getString(R.string.state_frame_layout_loading_msg)
            ViewState.EMPTY -> message ?: context.getString(R.string.state_frame_layout_empty_msg)
            ViewState.NET_ERROR -> message ?: context.getString(R.string.state_frame_layout_net_error_msg)
            else -> message ?: context.getString(R.string.state_frame_layout_error_msg)
        }
    }

    /**
     * Converts dp to pixels and truncates. Example: 12dp at density 2.75 gives 33.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
