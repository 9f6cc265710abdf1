/*
 * Base of a chain of countdown units. Each countdown() lowers showNum, and once the subclass says
 * the unit ran out, the next handler's result replaces entity and showNum is reset.
 */
package com.jalranix.android.course.courseintro

abstract class TimeCounterHandler(open var entity: TimeCountdownEntity) {

    open var showNum: Int = 0
    private var nextHandler: TimeCounterHandler? = null

    init {
        initShowNum()
    }

    fun countdown(): TimeCountdownEntity {
        --showNum
        return if (shouldPassRequestToNext(showNum)) {
            // !! throws when no next handler was set, so the end of a chain must not pass on.
            entity = nextHandler!!.countdown()
            initShowNum()
            entity
        } else {
            updateShowNum(showNum)
            generateEntity()
        }
    }

    abstract fun shouldPassRequestToNext(currentNum: Int): Boolean

    abstract fun updateShowNum(currentNum: Int)

    abstract fun initShowNum()

    abstract fun generateEntity(): TimeCountdownEntity

    fun setNextHandler(handler: TimeCounterHandler?) {
        nextHandler = handler
    }
}
