/*
 * Minute stage of the countdown chain, showing entity.minute. When the count drops to -1 it wraps
 * to 59 and passes on to the next handler, unless hour and day are both zero, in which case it
 * holds at 0.
 */
package com.jalranix.android.course.courseintro

class MinuteCountdownHandler(entity: TimeCountdownEntity) :
    TimeCounterHandler(entity) {
    override fun generateEntity(): TimeCountdownEntity {
        return TimeCountdownEntity(59, showNum, entity.hour, entity.day)
    }

    override fun initShowNum() {
        showNum = entity.minute
    }

    override fun shouldPassRequestToNext(currentNum: Int) =
        currentNum % 60 == -1 && !(entity.hour == 0 && entity.day == 0)

    override fun updateShowNum(currentNum: Int) {
        if (currentNum == -1) {
            // 减到-1时，只要判断天和时是否在归0就好了
            showNum =
                if (entity.hour == 0 && entity.day == 0) 0
                else 59
        }
    }
}
