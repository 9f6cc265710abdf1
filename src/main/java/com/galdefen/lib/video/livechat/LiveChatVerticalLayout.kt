/*
 * A FrameLayout filled by a RecyclerView over an in-memory list of ready-made text lines.
 * addMessages formats each LiveChat as label and content, using the stored userId to pick the
 * label. It appends the lines and scrolls to the last one. clearMessages empties the list but puts
 * the welcome line back while it is still enabled.
 */
package com.galdefen.lib.video.livechat

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Chat list of a live lesson: a welcome line first (unless disabled), then the messages, newest at
 * the bottom; the user's own messages are marked "我".
 */
class LiveChatVerticalLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val lines = mutableListOf<String>()
    private var userId = ""
    private var welcome = true
    private val recyclerView = RecyclerView(context)
    private val adapter = object : RecyclerView.Adapter<ChatViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChatViewHolder(parent.context).apply {
            textView.setPadding(24, 12, 24, 12)
            textView.setTextColor(Color.DKGRAY)
        }

        override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
            holder.textView.text = lines[position]
        }

        override fun getItemCount() = lines.size
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The welcome line exists from construction, which is why disabling must remove it. Once
        // disabled it never returns, not even after clearMessages.
        lines.add(WELCOME)
    }

    fun disableWelcomeMessage() {
        if (welcome) {
            welcome = false
            lines.remove(WELCOME)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Affects only messages added afterwards; lines already formatted keep their labels.
     */
    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun addMessages(messages: List<LiveChat>) {
        // Empty input returns early, so the list is neither rebound nor scrolled.
        if (messages.isEmpty()) return
        messages.forEach { lines.add((if (it.userId == userId) "我" else it.userName) + "：" + it.content) }
        adapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(lines.size - 1)
    }

    fun clearMessages() {
        lines.clear()
        if (welcome) lines.add(WELCOME)
        adapter.notifyDataSetChanged()
    }

    private companion object {
        const val WELCOME = "欢迎来到直播间"
    }
}
