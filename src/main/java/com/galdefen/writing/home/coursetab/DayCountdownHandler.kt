package com.galdefen.writing.home.coursetab

/**
 * 负责天级别的减一操作，责任链的最后一环
 */
class DayCountdownHandler(entity: TimeCountdownEntity) : TimeCounterHandler(entity) {

    override fun initShowNum() {
        showNum = entity.day
    }

    override fun updateShowNum(currentNum: Int) {
        if (currentNum == -1) {
            showNum = 0
        }
    }

    override fun shouldPassRequestToNext(currentNum: Int): Boolean {
        return false
    }

    override fun generateEntity(): TimeCountdownEntity {
        // Borrowing a day resets hours to 23 and minutes and seconds to 59.
        return TimeCountdownEntity(59, 59, 23, showNum)
    }
}
