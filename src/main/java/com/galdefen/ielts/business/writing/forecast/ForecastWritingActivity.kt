/*
 * Shows one month's writing forecast using the month id, description and history flag that start
 * puts into the intent. It titles the page and fills a two-page ViewPager, linked to the tab
 * layout, with ForecastTaskFragment pages for that month. A header button opens
 * ForecastHistoryActivity, while HistoryAdapter rows reopen this activity with that button hidden.
 */
package com.galdefen.ielts.business.writing.forecast

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.framework.views.PressAlphaTextView
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.galdefen.ielts.business.writing.ArticleTabLayout
import com.galdefen.ielts.business.writing.R

class ForecastWritingActivity : AppCompatActivity() {
    private val buttonClickEvent = ButtonClickEvent("写作预测页面")
    /**
     * The default of true matches the default used when the extra is read in onCreate.
     */
    private var showHistoryRecord: Boolean = true
    private lateinit var monthId: String
    private lateinit var monthDesc: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty makes sure the lateinit fields are always set, even when the extras are missing,
        // so later reads never throw.
        monthId = intent.getStringExtra(MONTH_ID).orEmpty()
        monthDesc = intent.getStringExtra(MONTH_DESC).orEmpty()
        showHistoryRecord = intent.getBooleanExtra(SHOW_HISTORY_RECORD, true)
        setContentView(R.layout.writing_activity_forecast_writing)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)

        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            onBackPressed()
        }

        // The suffix is added only when it is missing. For example, "X" becomes "X预测", while "X预测"
        // stays as it is.
        monthDesc = if (monthDesc.endsWith("预测")) monthDesc else monthDesc + "预测"
        findViewById<TextView>(R.id.tool_bar).text = monthDesc

        findViewById<PressAlphaTextView>(R.id.tv_history_forecast).visibility =
            if (showHistoryRecord) View.VISIBLE else View.GONE

        findViewById<PressAlphaTextView>(R.id.tv_history_forecast).setOnClickListener {
            ForecastHistoryActivity.start(it.context)
            buttonClickEvent.track("往期预测")
        }

        findViewById<ViewPager>(R.id.view_pager).run {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the
            // resumed state, and the other page stops at started.
            adapter = object : FragmentPagerAdapter(
                supportFragmentManager,
                BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getCount() = 2

                override fun getItem(position: Int): Fragment {
                    // Position 0 passes 1 and position 1 passes 0, so the first tab gets the
                    // larger second argument.
                    return ForecastTaskFragment.newInstance(monthId, 1 - position)
                }

            }
        }
        findViewById<ArticleTabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
    }

    companion object {
        private const val MONTH_ID = "month_id"
        /**
         * The key text differs from the constant's name, but start and onCreate both use the
         * constant, so they always match.
         */
        private const val MONTH_DESC = "month_des"
        private const val SHOW_HISTORY_RECORD = "show_history_record"

        /**
         * monthDesc comes before monthId here, the reverse of the field order, and HistoryAdapter
         * passes them by position in this order.
         */
        fun start(
            context: Context,
            monthDesc: String,
            monthId: String,
            showHistoryRecord: Boolean = true
        ) {
            val intent = Intent(context, ForecastWritingActivity::class.java)
            intent.putExtra(MONTH_ID, monthId)
            intent.putExtra(MONTH_DESC, monthDesc)
            intent.putExtra(SHOW_HISTORY_RECORD, showHistoryRecord)
            context.startActivity(intent)
        }
    }
}
