package com.galdefen.lib.video.playback.cvplayer

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

/**
 * On a renderer error, or an unexpected IllegalStateException, switches the codec selector
 * to prefer software decoders and asks the listener to retry once.
 */
class RenderErrorHandler @JvmOverloads constructor(
    /**
     * The listener will be called if render error happen.
     */
    private val retryListener: OnErrorRetryListener,
    /**
     * The selector that you passed to the player.
     */
    private val mediaCodecSelector: MediaCodecSelectorCompat,
    var enable: Boolean = true,
) : Player.EventListener {
    /**
     * Never reset, so each instance retries at most once.
     */
    private val errorCount = AtomicInteger(0)

    interface OnErrorRetryListener {
        fun onRetry()
    }

    override fun onPlayerError(error: ExoPlaybackException){
        when (error.type) {
            ExoPlaybackException.TYPE_RENDERER -> {
                onRenderError(error)
            }
            ExoPlaybackException.TYPE_UNEXPECTED -> {
                // Other unexpected exceptions are ignored and get no retry.
                if (error.unexpectedException is IllegalStateException) {
                    onRenderError(error)
                }
            }
            else -> {
                //ignore
            }
        }
    }

    private fun onRenderError(error: ExoPlaybackException) {
        // With enable false nothing happens and the single retry is not used up.
        if (enable && errorCount.get() < 1) {
            // Set before onRetry so the retry already prefers software decoders.
            mediaCodecSelector.setSoftFirst(true)
            retryListener.onRetry()
            errorCount.getAndIncrement()
            Timber.tag("示例直播回放").i("渲染异常，进行重试")
        }
    }
}
