/*
 * Slide-in card that shows one recommended product with its image, name, discount price and
 * struck-through original price. Callers fill it with setData and pass it to the companion show.
 * That keeps one card in currentView, cancels the previous card, and slides the new one in 1s
 * later when another card was showing. Each card closes after a 10-second timer or through its
 * close button. Dismissal slides it out and removes it from its parent when the animation ends.
 */
package com.galdefen.lib.video.live.message

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.util.ContextUtil
import com.galdefen.lib.video.LiveProduct
import com.galdefen.lib.video.live.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import timber.log.Timber

internal class RecommendCourseView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Handle to the auto-close timer. cancel disposes it so the timer cannot fire after a manual
     * close.
     */
    private var disposable: Disposable? = null
    private var onClickCallback: ((LiveProduct) -> Unit)? = null

    init {
         LayoutInflater.from(context).inflate(R.layout.live_recommend_course, this)
    }

    fun setData(liveProduct: LiveProduct) {
        findViewById<AppCompatTextView>(R.id.title).text = liveProduct.name
        findViewById<AppCompatTextView>(R.id.discountPrice).text = "${liveProduct.priceDiscount}元"
        findViewById<AppCompatTextView>(R.id.realPrice).text =
            SpannableString("原价${liveProduct.price}元"
                ).apply {
                // The strikethrough spans 0 to length, so the whole text is struck, including the
                // prefix and unit.
                setSpan(StrikethroughSpan(), 0, length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        // Glide loads the picture as a bitmap, and the custom target replaces it with a rounded
        // copy.
        Glide.with(context).asBitmap().load(liveProduct.pic).into(object : BitmapImageViewTarget(
            findViewById<AppCompatImageView>(R.id.image)) {
                override fun setResource(resource: Bitmap?) {
                    // super shows the plain bitmap first; the block below then swaps in a drawable
                    // with 7dp corners converted to pixels.
                    super.setResource(resource)

                    resource?.let {
                        val bitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                        bitmapDrawable.cornerRadius = SizeUtils.dp2px(7f).toFloat()
                        findViewById<AppCompatImageView>(R.id.image).setImageDrawable(bitmapDrawable)
                    }
                }
            }
        )

        // A click opens linkUrl through the app's inner action handler and then notifies the
        // callback. Both are skipped when toActivity returns null.
        setOnClickListener {
            ContextUtil.toActivity(it.context)
                ?.let { activity ->
                    AppActionHandler.handleInnerAction(activity, Uri.parse(liveProduct.linkUrl))
                    onClickCallback?.invoke(liveProduct)
                }
        }
        // The close button goes through cancel, so the pending timer is disposed before the
        // slide-out.
        findViewById<AppCompatImageView>(R.id.closeMessage).setOnClickListener { cancel() }
    }

    private fun show(delay: Long) {
        // Animates to a translation of -256dp with an overshoot after the given delay, and dismiss
        // later animates it to +256dp.
        animate().translationX(-SizeUtils.dp2px(256f).toFloat())
            .setInterpolator(OvershootInterpolator())
            .setDuration(1000L)
            .setStartDelay(delay)
            .start()
        // 显示10s后自动关闭
        disposable = Observable.timer(10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                // Runs on the main thread, so the animation starts on the UI thread. The 10s count
                // starts when show is called: with a 1000ms delay the slide-in ends at 2s, so the
                // card rests about 8s.
                override fun accept(t: Long?) {
                    Timber.tag("CourseView").d("timer trigger this:" + this@RecommendCourseView)
                    this@RecommendCourseView.dismiss()
                }
            }
            )
    }

    private fun cancel() {
        // Stopping the timer first keeps it from calling dismiss again after this one.
        disposable?.dispose()
        dismiss()
    }

    fun dismiss() {
        // Slides out over 500ms, and the view leaves its parent only once the animation ends.
        animate().translationX(SizeUtils.dp2px(256f).toFloat())
            .setInterpolator(LinearInterpolator())
            .setDuration(500L)
            .setStartDelay(0L)
            .withEndAction { (parent as? ViewGroup)?.removeView(this) }
            .start()
        // Cleared at once, before the slide-out ends, so the next companion show chooses no delay.
        currentView = null
    }

    fun addOnClickCallback(callback: (LiveProduct) -> Unit) {
        onClickCallback = callback
    }

    companion object {
        /**
         * The card on screen, or null; shared by all instances.
         */
        var currentView: RecommendCourseView? = null

        fun show(view: RecommendCourseView) {
            // Example: the first card gets delay 0, and a second card shown while one is up gets
            // 1000ms, so it moves in after the old card's 500ms slide-out.
            val delay = if (currentView == null) 0L else 1000L
            // The delay is computed before this call because cancel's dismiss sets currentView to
            // null.
            currentView?.cancel()
             currentView = view
            currentView?.show(delay)
        }
    }
}
