/*
 * An image button whose icon and accessibility text follow the isPlaying flag; callers only set
 * the flag and the setter swaps the system play or pause drawable and the description.
 */
package com.galdefen.lib.video.playback.cvplayer.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Play/pause button: shows pause while playing, play otherwise.
 */
class CVPlayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    var isPlaying: Boolean = false
        set(value) {
            field = value
            setImageResource(if (value) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
            contentDescription = if (value) "暂停" else "播放"
        }

    /**
     * A property initializer does not run the custom setter, so assigning here is what gives the
     * button its play icon and description from construction.
     */
    init {
        isPlaying = false
    }
}
