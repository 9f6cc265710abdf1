/*
 * Shows the writing forecast history as a list of year headers, each followed by its months. The
 * ViewModel's history LiveData feeds two observers: the state frame, and a block that flattens
 * years and months into ItemWrapper rows for a new HistoryAdapter. A load starts in onResume while
 * no load has succeeded, and again whenever the state frame asks to reload.
 */
package com.galdefen.ielts.business.writing.forecast

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.edu.todo.ielts.framework.views.StateFrameLayout
import com.galdefen.ielts.business.writing.ForecastStageListWrapper
import com.galdefen.ielts.business.writing.R
import kotlinx.android.synthetic.main.writing_activity_forecast_history.*

private const val LOG_TAG = "写作机经-历史预测"

class ForecastHistoryActivity : AppCompatActivity() {

    private lateinit var forecastViewModel: ForecastViewModel

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ForecastHistoryActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider scopes the ViewModel to this activity, so loaded data outlives a
        // rotation, and onResume does not fetch again if the load had already succeeded.
        forecastViewModel = ViewModelProvider(this).get(ForecastViewModel::class.java)
        setContentView(R.layout.writing_activity_forecast_history)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)

        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            onBackPressed()
        }

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // With no adapter, or with layout params of another type, the item keeps zero
                // offsets.
                val adapter = parent.adapter ?: return
                val params = view.layoutParams as? RecyclerView.LayoutParams ?: return
                // Branch order matters: the first item gets 20dp even if it is a year row
                // (YEAR_ITEM), and a year row that is last gets 19dp without the 90dp bottom.
                when {
                    params.viewAdapterPosition == 0 -> {//第一项
                        outRect.top = ConvertUtils.dp2px(20f)
                    }
                    adapter.getItemViewType(params.viewAdapterPosition) == HistoryAdapter.YEAR_ITEM -> {
                        outRect.top = ConvertUtils.dp2px(19f)
                    }
                    params.viewAdapterPosition == adapter.itemCount - 1 -> {//最后一项
                        outRect.top = ConvertUtils.dp2px(15f)
                        outRect.bottom = ConvertUtils.dp2px(90f)
                    }
                    else -> {
                        outRect.top = ConvertUtils.dp2px(15f)
                    }
                }
            }
        })
        // The state frame itself is the observer here, so it receives every value this LiveData
        // emits.
        forecastViewModel.forecastHistoryLiveData.observe(this, state_frame)
        state_frame.setOnReloadListener(object : StateFrameLayout.OnReloadListener {
            override fun onReload(view: View) {
                forecastViewModel.getPageData()
            }
        })
        // Data arrives as years, each holding months. Example: two years with two months each give
        // Year, Month, Month, Year, Month, Month. The first two months take the first color, the
        // last two the second. The decoration above gives them tops of 20, 15, 15, 19, 15 and
        // 15dp, and the last row also gets a 90dp bottom.
        forecastViewModel.forecastHistoryLiveData.observe(this) {
            val list = it.data
            // With null data the list on screen stays as it was. A null content still installs an
            // adapter, with zero rows.
            if (list != null) {
                val items = ArrayList<ItemWrapper>()
                list.content?.forEachIndexed { index, year ->
                    items.add(ItemWrapper.Year(year))
                    year.list.forEach { month ->
                        items.add(
                            ItemWrapper.Month(
                                month,
                                if (index == 0) Color.parseColor("#FFFF766D") else Color.parseColor(
                                    "#FF6077FA"
                                )
                            )
                        )
                    }
                }
                // Each emission replaces the whole adapter instead of updating the existing one.
                recycler_view.adapter = HistoryAdapter(items)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume always loads, since nothing has succeeded yet. After a success,
        // returning to the screen does not fetch again. After a failure, every resume retries.
        if (!forecastViewModel.forecastHistoryLiveData.isLoadSuccess) {
            forecastViewModel.getPageData()
        }
    }

}
