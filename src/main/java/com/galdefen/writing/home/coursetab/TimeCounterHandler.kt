/*
 * Runs a chained countdown: each handler decrements its own count, and when the subclass says the
 * count is spent, it takes one countdown step from the next handler, adopts that entity and resets
 * its count.
 */
package com.galdefen.writing.home.coursetab

// 倒计时
abstract class TimeCounterHandler(open var entity: TimeCountdownEntity) {

    private var nextHandler: TimeCounterHandler? = null

    open var showNum = 0

    init {
        initShowNum()
    }

    fun countdown(): TimeCountdownEntity {
        showNum--
        return if(shouldPassRequestToNext(showNum)) {
            // Precondition: setNextHandler must have been given a non-null handler before the
            // count is passed on, or the !! throws.
            entity = nextHandler?.countdown()!!
            initShowNum()
            entity
        }else {
            updateShowNum(showNum)
            generateEntity()
        }
    }

    fun setNextHandler(handler: TimeCounterHandler?) {
        nextHandler = handler
    }

    abstract fun initShowNum()

    abstract fun updateShowNum(currentNum: Int)

    abstract fun generateEntity(): TimeCountdownEntity

    abstract fun shouldPassRequestToNext(currentNum: Int): Boolean
}
