/*
 * A speed-picker panel that slides in from the right over a given FrameLayout and lists fixed
 * playback rates. Tapping a rate other than the one read at construction stores it through
 * PlayerSettings, tells the optional listener, slides the panel out and shows a toast. While
 * attached, the view registers itself for unhandled key events, so Back dismisses it. The
 * isShowing flag keeps show and dismiss from repeating their work.
 */
package com.galdefen.lib.video.playback.cvplayer.popup

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.galdefen.lib.video.playback.R
import com.galdefen.lib.video.playback.cvplayer.PlayerSettings
import com.galdefen.lib.video.PlayerToastUtil
import java.text.MessageFormat

class CVChangeSpeedPopupWindow(context: Context) : FrameLayout(context),
    ViewCompat.OnUnhandledKeyEventListenerCompat {
    /**
     * Offscreen horizontal offset in pixels, set in init, used both as the slide-in start and the
     * slide-out target.
     */
    private val animDistance: Float
    private var isShowing = false
    /**
     * Speed read once in init and never refreshed, so row highlighting and the same-speed check
     * use this snapshot for the life of the instance.
     */
    private val mOriginalSpeed: Float
    private var mOnSpeedChangeListener: OnSpeedChangeListener? = null
    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun setOnSpeedChangeListener(onSpeedChangeListener: OnSpeedChangeListener?): CVChangeSpeedPopupWindow {
        mOnSpeedChangeListener = onSpeedChangeListener
        return this
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering only while attached, and removing on detach, keeps the listener tied to the
        // time the view is in a window.
        ViewCompat.addOnUnhandledKeyEventListener(this, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ViewCompat.removeOnUnhandledKeyEventListener(this, this)
    }

    fun show(frameLayout: FrameLayout) {
        // The guard keeps addView from running twice; adding a view that already has a parent
        // throws, so a view still sliding out after dismiss() is taken from its parent first (the
        // slide-in below cancels the slide-out and its removal).
        if (!isShowing) {
            (parent as? ViewGroup)?.removeView(this)
            frameLayout.addView(this)
            this.translationX = animDistance
            animate().translationX(0f).setDuration(300).start()
            isShowing = true
        }
    }

    fun dismiss() {
        if (isShowing) {
            // Cleared at once rather than in the end action, so a second dismiss() during the 300
            // ms slide-out does nothing.
            isShowing = false
            animate().translationX(animDistance).setDuration(300).withEndAction {
                (parent as? ViewGroup)?.removeView(this@CVChangeSpeedPopupWindow)
            }.start()
        }
    }

    /**
     * Consumes only the Back key-down while showing; the matching key-up and every other key
     * return false and pass on.
     */
    override fun onUnhandledKeyEvent(v: View, event: KeyEvent): Boolean {
        if (isShowing) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                dismiss()
                return true
            }
        }
        return false
    }

    interface OnSpeedChangeListener {
        /**
         * 倍速改变
         *
         * @param speed 2.0
         */
        fun onSpeedChange(speed: Float)
    }

    inner class MyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object :
                RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cv_item_change_speed, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.setOnClickListener(object : OnClickListener {

                override fun onClick(view: View?) {
                    val curSpeed = SPEED_ARRAY[position]
                    // Tapping the active speed does nothing: no save, no callback, and the panel
                    // stays open. With 1.0 saved, tapping 1.0x is ignored, while tapping 1.5x
                    // saves 1.5.
                    if (curSpeed != mOriginalSpeed) {
                        PlayerSettings.setPlayBackSpeed(context, curSpeed)
                        if (mOnSpeedChangeListener != null) {
                            mOnSpeedChangeListener!!.onSpeedChange(curSpeed)
                        }
                        dismiss()
                        PlayerToastUtil.showToast(
                            context,
                            MessageFormat.format("切换至{0}倍速", curSpeed)
                        )
                    }
                }
            })
            val tvTitle = holder.itemView.findViewById<TextView>(R.id.cc_tv_video_title)
            val speed = SPEED_ARRAY[position]
            // Float formatting gives labels such as 2.0x, 1.5x and 1.25x.
            tvTitle.text = "${speed}x"
            // The row whose speed equals the snapshot is drawn in the selected state.
            tvTitle.isSelected = mOriginalSpeed == speed
        }

        override fun getItemCount(): Int {
            return SPEED_ARRAY.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    companion object {
        /**
         * Rows appear in this order, fastest first.
         */
        val SPEED_ARRAY: List<Float> = arrayListOf(2f, 1.5f, 1.25f, 1f, 0.75f, 0.5f)
    }

    init {
        inflate(context, R.layout.cv_popup_window_change_speed, this)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = MyAdapter()
        // Clicks on the panel's own background close it; each row has its own click listener.
        setOnClickListener { dismiss() }
        // dp2px scales 200 dp by screen density, so at density 3 the offset is 600 px.
        animDistance = ConvertUtils.dp2px(200f).toFloat()
        mOriginalSpeed = PlayerSettings.getPlayBackSpeed(context)
    }
}
