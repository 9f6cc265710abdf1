/*
 * Minute stage of the countdown, starting from the entity's minute and wrapping below zero.
 */
package com.galdefen.writing.home.coursetab

class MinuteCountdownHandler(entity: TimeCountdownEntity) : TimeCounterHandler(entity) {

    override fun initShowNum() {
        showNum = entity.minute
    }

    override fun updateShowNum(currentNum: Int) {
        if (currentNum == -1) {
            showNum = if (entity.hour == 0 && entity.day == 0) {
                0
            } else {
                59
            }
        }
    }

    override fun shouldPassRequestToNext(currentNum: Int): Boolean {
        // Passes on only at -1 modulo 60 while an hour or day remains. For example, -1 with hour 1
        // shows 59 and passes on, while hour 0 and day 0 keep it at 0.
        return currentNum % 60 == -1 && (entity.hour != 0 || entity.day != 0)
    }

    override fun generateEntity(): TimeCountdownEntity {
        return TimeCountdownEntity(59, showNum, entity.hour, entity.day)
    }
}
