/*
 * Shows a bottom sheet with three share options and a cancel row, inflated from
 * browser_popup_share. Each option reports to the listener and then closes the sheet, while cancel
 * only closes it.
 */
package com.galdefen.android.browser

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView

class BrowserSharePopup(context: Context) : BottomPopupView(context) {
    /**
     * Set this before the user taps an option; while it is null, option taps only dismiss the
     * popup.
     */
    var sharePopupListener: SharePopupListener? = null

    interface SharePopupListener {
        fun onDownClick()
        fun onWechatClick()
        fun onWechatFriendClick()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.browser_popup_share
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<LinearLayout>(R.id.download).setOnClickListener {
            // The listener runs before dismiss, so the popup is still showing when it is called.
            sharePopupListener?.onDownClick()
            dismiss()
        }
        findViewById<LinearLayout>(R.id.wechat).setOnClickListener {
            sharePopupListener?.onWechatClick()
            dismiss()
        }
        findViewById<LinearLayout>(R.id.wechatFriend).setOnClickListener {
            sharePopupListener?.onWechatFriendClick()
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }
}
