/*
 * Seconds step of the countdown chain: it starts from the entity's seconds and, at -1, wraps to 59
 * and passes on when minutes, hours or days remain, or else stops at 0.
 */
package com.galdefen.writing.home.coursetab

/**
 * 负责秒级别的减一操作
 */
class SecondCountdownHandler(entity: TimeCountdownEntity) : TimeCounterHandler(entity) {
    override fun shouldPassRequestToNext(currentNum: Int): Boolean {
        return currentNum % 60 == -1 && (entity.minute != 0 || entity.hour != 0 || entity.day != 0)
    }

    override fun generateEntity(): TimeCountdownEntity {
        // Reports the shown seconds together with the shared higher units.
        return TimeCountdownEntity(showNum, entity.minute, entity.hour, entity.day)
    }


    override fun initShowNum() {
        showNum = entity.second
    }

    override fun updateShowNum(currentNum: Int) {
        if (currentNum == -1) {
            showNum = if (entity.minute == 0 && entity.hour == 0 && entity.day == 0) {
                0
            } else {
                59
            }
        }
    }


}
