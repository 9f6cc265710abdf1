/*
 * Lays out the live chat list vertically, with a smooth scroll that runs 1.5 times slower and
 * gives up after 400 ms. The scroller stamps its start time in onStart. Each onTargetFound and
 * onSeekTargetStep callback then checks the elapsed time, and once past the limit the scroller
 * stops itself and, on the next animation frame, jumps to the last item.
 */
package com.galdefen.lib.video.livechat

import android.content.Context
import android.os.SystemClock
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class LiveChatVerticalLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val linearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            private var startTime: Long = 0
            // For example, a distance the default scroller covers in 100 ms now takes 150 ms.
            override fun calculateTimeForScrolling(dx: Int): Int {
                //滚动时间放慢为原来的1.5倍
                return (super.calculateTimeForScrolling(dx) * 1.5F).toInt()
            }

            override fun onStart() {
                super.onStart()
                startTime = SystemClock.uptimeMillis()
            }

            override fun onTargetFound(
                targetView: View,
                state: RecyclerView.State,
                action: Action
            ) {
                super.onTargetFound(targetView, state, action)
                tryTerminate()
            }

            override fun onSeekTargetStep(
                dx: Int,
                dy: Int,
                state: RecyclerView.State,
                action: Action
            ) {
                super.onSeekTargetStep(dx, dy, state, action)
                tryTerminate()
            }

            // The jump reads itemCount when the frame runs, so messages added in the meantime are
            // included; targetPosition is not used for the jump.
            private fun tryTerminate() {
                if (SystemClock.uptimeMillis() - startTime > 400) {
                    //滚动超过400ms后停止平滑滚动，直接跳到最后一项
                    stop()
                    postOnAnimation {
                        scrollToPosition(itemCount - 1)
                    }
                }
            }
        }
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }
}
