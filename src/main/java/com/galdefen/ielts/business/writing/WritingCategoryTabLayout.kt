package com.galdefen.ielts.business.writing

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

/**
 * Horizontal row of category tabs (TabAdapter) taking its titles from a ViewPager's pages; a tab
 * click turns the pager and a page change moves the selection.
 */
class WritingCategoryTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs), ViewPager.OnPageChangeListener {

    private var tabAdapter: TabAdapter? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        itemAnimator = null
    }

    /**
     * The pager's adapter must be set first: its page titles become the tabs.
     */
    fun setupWithViewPager(viewPager: ViewPager) {
        val pagerAdapter = requireNotNull(viewPager.adapter) { "you must setAdapter at first!!" }
        val titles = (0 until pagerAdapter.count).map { pagerAdapter.getPageTitle(it)?.toString().orEmpty() }
        tabAdapter = TabAdapter(titles) { index, _ -> viewPager.setCurrentItem(index, true) }.also {
            adapter = it
            it.setSelectedTag(viewPager.currentItem)
        }
        viewPager.removeOnPageChangeListener(this)
        viewPager.addOnPageChangeListener(this)
    }

    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedTag(position)
        smoothScrollToPosition(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
