/*
 * Two-tab header whose indicator follows a ViewPager. Tab clicks and page selections both go
 * through performSelected, which marks the chosen tab and moves the indicator under it once layout
 * is done. While the user drags the pager, onPageScrolled slides the indicator between
 * neighbouring tabs. The action field records whether a page change came from a click or a drag,
 * so clicks animate the indicator and drags snap it. setupWithViewPager must be called after the
 * pager has an adapter.
 */
package com.galdefen.ielts.business.writing

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.lang.ref.WeakReference
import timber.log.Timber

internal class ArticleTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs), ViewPager.OnPageChangeListener {
    
    companion object {
        /**
         * Distinct markers only; 0 in action means no click or drag is in progress.
         */
        private const val ACTION_CLICK = 11
        private const val ACTION_SLIDE = 12
    }
    
    private val tabs = ArrayList<TextView>()
    private var selectedIndex = 0
    private val indicator: View
    /**
     * Set to ACTION_CLICK by a tab click, ACTION_SLIDE when a drag starts, and back to 0 when the
     * pager goes idle.
     */
    private var action = 0
    /**
     * Weak reference, so this layout does not keep the pager alive.
     */
    private var viewPagerRef: WeakReference<ViewPager>? = null
    
    init {
        inflate(context, R.layout.writing_article_tab_layout, this)
        tabs.add(findViewById(R.id.tab1))
        tabs.add(findViewById(R.id.tab2))

        indicator = findViewById(R.id.indicator)

        tabs.forEachIndexed { i, tab ->
            tab.setOnClickListener {
                // Animates at once, then moves the pager. action is set before setCurrentItem so
                // that the resulting onPageSelected also animates.
                performSelected(i, true)

                action = ACTION_CLICK
                viewPagerRef?.get()?.setCurrentItem(i, true)
            }
        }

        // Initial selection without animation.
        performSelected(0)
    }
    
    override fun onPageScrollStateChanged(state: Int) {
        log("onPageScrollStateChanged( $state )")
        when (state) {
            // SETTLING falls into the empty branch and keeps ACTION_SLIDE, so tracking continues
            // through the fling after release.
            ViewPager.SCROLL_STATE_DRAGGING -> {
                action = ACTION_SLIDE

            }
            ViewPager.SCROLL_STATE_IDLE -> {
                action = 0
            }
            else -> {

            }
        }
    }
    
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        log("onPageScrolled( $position,$positionOffset,$positionOffsetPixels )")
        
        // Click-driven scrolls skip this, because the animation started in performSelected already
        // moves the indicator.
        if (action == ACTION_SLIDE) {
            moveIndicator(position, positionOffset)
        }
    }
    
    override fun onPageSelected(position: Int) {
        log("onPageSelected( $position )")
        performSelected(position, action == ACTION_CLICK)
    }
    
    /**
     * here you must setAdapter before use this!
     */
    fun setupWithViewPager(viewPager: ViewPager) {
        require(viewPager.adapter != null) { "you must setAdapter at first!!" }
        
        // Removing first stops the listener from being added twice on repeated calls.
        viewPager.removeOnPageChangeListener(this)
        viewPager.addOnPageChangeListener(this)
        viewPagerRef = WeakReference(viewPager)
    }
    
    private fun performSelected(index: Int, anim: Boolean = false) {
        selectedIndex = index
        
        // Posted so that it runs after layout, when tab positions and widths are measured; during
        // init they are still zero.
        this.post {
            tabs.forEachIndexed { i, tab ->
                tab.isSelected = index == i
            }
            
            // Centres the indicator under the tab, for example tab x 100, width 120, indicator
            // width 40 gives 100 + 60 - 20 = 140.
            val targetX = tabs[index].x + tabs[index].width / 2 - indicator.width / 2
            
            if (anim) {
                // Cancels any running move so the new target replaces it.
                indicator.animate().cancel()
                indicator.animate().x(targetX).setDuration(200).start()
            } else {
                indicator.x = targetX
            }
        }
    }
    
    private fun getIndicatorX(index: Int): Float {
        return tabs[index].run { x + width / 2 - indicator.width / 2 }
    }
    
    private fun moveIndicator(position: Int, percent: Float) {
        // Only positions that have a following tab; with two tabs, that is only position 0.
        if (position in 0..(tabs.size - 2)) {
            val fromX = getIndicatorX(position)
            val toX = getIndicatorX(position + 1)
            val offset = toX - fromX
            // E.g. fromX 20, toX 180, percent 0.25 puts the indicator at 60.
            indicator.x = fromX + offset * percent
        }
    }
    
    private fun log(message: String) {
        Timber.tag("ArticleTabLayout").d(message)
    }
    
}
