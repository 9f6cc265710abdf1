/*
 * Hour step of a countdown. When the count reaches -1, it wraps to 23 while a day remains (e.g.
 * hour 0, day 2 gives 23 and passes on), otherwise it stays 0.
 */
package com.jalranix.android.course.courseintro

class HourCountdownHandler(entity: TimeCountdownEntity) : TimeCounterHandler(entity) {
    override fun initShowNum() {
        showNum = entity.hour
    }

    override fun updateShowNum(currentNum: Int) {
        if (currentNum == -1) {
            showNum = if (entity.hour == 0 && entity.day == 0) 0 else 23
        }
    }

    override fun shouldPassRequestToNext(currentNum: Int): Boolean {
        return (currentNum % 24) == -1 && entity.day != 0
    }

    override fun generateEntity(): TimeCountdownEntity {
        return TimeCountdownEntity(59, 59, showNum, entity.day)
    }
}
