package com.galdefen.lib.video.playback.bokecc

import android.content.Context
import android.util.AttributeSet
import com.bokecc.sdk.mobile.live.widget.DocView

/**
 * The replay's document area.
 */
class BokeccDocView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DocView(context, attrs, defStyleAttr)
