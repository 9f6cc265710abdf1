/*
 * Labels each history row with the view type HistoryAdapter uses: Year holds a year header, and
 * Month holds a month together with the tint color for its background.
 */
package com.galdefen.ielts.business.writing.forecast

import com.galdefen.ielts.business.writing.ForecastStageListWrapper

internal sealed class ItemWrapper(val itemType: Int) {
    class Year(val year: ForecastStageListWrapper.ForecastYear) : ItemWrapper(HistoryAdapter.YEAR_ITEM)
    class Month(val month: ForecastStageListWrapper.ForecastMonth, val color: Int) :
        ItemWrapper(HistoryAdapter.MONTH_ITEM)
}
