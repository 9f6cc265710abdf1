/*
 * Keeps one value of T for the current user and builds a new one through the subclass hooks
 * whenever getUserId returns a different user than the one the cached value was built for.
 */
package com.edu.todo.oss

import android.content.Context

/**
 * 缓存用户相关数据的 Subject，用户切换时自动清理并重建
 */
abstract class UserCompanionSubject<T> {

    @Volatile
    private var userId: Int? = null
    @Volatile
    private var subject: T? = null

    suspend fun getSubject(context: Context): T {
        // After each rebuild the loop runs again, so a value is returned only once a fresh
        // getUserId call still matches the stored user.
        while (true) {
            val last = subject
            val nextUserId = getUserId(context)
            if (last != null && userId == nextUserId) return last
            subject = null
            if (last != null) {
                releaseSubject(last)
            }
            val next = createSubject(context)
            userId = nextUserId
            subject = next
        }
    }

    abstract fun getUserId(context: Context): Int

    open suspend fun releaseSubject(previous: T) {
    }

    abstract suspend fun createSubject(context: Context): T
}
