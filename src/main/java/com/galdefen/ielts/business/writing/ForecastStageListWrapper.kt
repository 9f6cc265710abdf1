/*
 * Holds forecast stages grouped by year; each year lists months with code and name, and content
 * may be null.
 */
package com.galdefen.ielts.business.writing

data class ForecastStageListWrapper(
    val content: List<ForecastYear>?
) {
    data class ForecastYear(
        val year: String,
        val list: List<ForecastMonth>
    )

    data class ForecastMonth(
        val code: String,
        val forecastName: String,
        val month: String
    )
}
