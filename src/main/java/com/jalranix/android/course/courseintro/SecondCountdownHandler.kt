/*
 * Second stage of the countdown chain. It starts from entity.second and rebuilds the entity with
 * showNum in the slot that initShowNum read the seconds from.
 */
package com.jalranix.android.course.courseintro

class SecondCountdownHandler(entity: TimeCountdownEntity) :
    TimeCounterHandler(entity) {
    override fun generateEntity(): TimeCountdownEntity {
        return TimeCountdownEntity(showNum, entity.minute, entity.hour, entity.day)
    }

    override fun initShowNum() {
        showNum = entity.second
    }

    /**
     * Kotlin's % keeps the sign, so -1 and -61 both give -1. For example, at -1 with minute 2 the
     * request passes on and showNum becomes 59, while with minute, hour and day all 0 it stays at
     * 0.
     */
    override fun shouldPassRequestToNext(currentNum: Int) =
        currentNum % 60 == -1 && !(entity.minute == 0 && entity.hour == 0 && entity.day == 0)

    override fun updateShowNum(currentNum: Int) {
        if (currentNum == -1) {
            // 减到-1时，只要判断分、时、天是否在归0就好了
            showNum =
                if (entity.minute == 0 && entity.hour == 0 && entity.day == 0) 0
                else 59
        }
    }
}
