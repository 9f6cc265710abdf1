/*
 * Hour stage of the countdown, starting from the entity's hour.
 */
package com.galdefen.writing.home.coursetab

class HourCountdownHandler(entity: TimeCountdownEntity) : TimeCounterHandler(entity) {

    override fun initShowNum() {
        showNum = entity.hour
    }

    override fun updateShowNum(currentNum: Int) {
        if (currentNum == -1) {
            // Example: with hour 0 and day 2, a step to -1 shows 23. Because -1 % 24 is -1, the
            // request also passes on. With hour 0 and day 0 the value stays 0.
            showNum = if (entity.hour == 0 && entity.day == 0) {
                0
            } else {
                23
            }
        }
    }

    override fun shouldPassRequestToNext(currentNum: Int): Boolean {
        return currentNum % 24 == -1 && entity.day != 0
    }

    override fun generateEntity(): TimeCountdownEntity {
        return TimeCountdownEntity(59, 59, showNum, entity.day)
    }
}
