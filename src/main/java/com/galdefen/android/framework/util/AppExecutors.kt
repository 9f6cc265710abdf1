package com.galdefen.android.framework.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's shared threads: the main thread and one disk thread.
 */
object AppExecutors {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val mainThread = Executor { command -> mainHandler.post(command) }
    private val diskIO: Executor by lazy { Executors.newSingleThreadExecutor() }

    @JvmStatic
    fun mainHandler(): Handler = mainHandler

    @JvmStatic
    fun mainThread(): Executor = mainThread

    @JvmStatic
    fun diskIO(): Executor = diskIO

    /** Throws when called off the main thread. */
    @JvmStatic
    fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "必须在主线程调用" }
    }
}
