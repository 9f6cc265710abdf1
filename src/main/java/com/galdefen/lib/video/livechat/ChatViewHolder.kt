/*
 * Holds one RecyclerView row whose entire item view is a plain TextView, exposed already cast.
 */
package com.galdefen.lib.video.livechat

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ChatViewHolder(context: Context) : RecyclerView.ViewHolder(TextView(context)) {

    val textView: TextView = itemView as TextView
}
