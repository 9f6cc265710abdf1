/*
 * Shares images or web links through the Umeng social SDK and records each share. Public entry
 * points take either an integer channel, converted by getShareMedia, or a SHARE_MEDIA directly.
 * Image shares go through share and link shares through shareWeb; both call
 * ShareComponent.ensureInit and build a ShareAction on the given context. A completed share
 * triggers shareRequest, which reports the user id and share type to the server. Separately,
 * callers that pass a non-empty source-page title get an "AppShare" analytics event with a channel
 * label from getShareChannelName; saving to the album goes through DowloadUtil and is tracked the
 * same way with a download label.
 */
package com.galdefen.android.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.gson.JsonObject
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.android.framework.user.getUserManager
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlin.ReplaceWith

import timber.log.Timber

object Share {

    private const val LOG_TAG = "分享"

    /**
     * Maps a platform to the label sent with analytics events; null gives "UNKNOWN", and any
     * platform outside the five listed gets the generic label.
     */
    private fun getShareChannelName(media: SHARE_MEDIA?): String {
        return when (media) {
            null -> "UNKNOWN"
            SHARE_MEDIA.WEIXIN -> "微信"
            SHARE_MEDIA.WEIXIN_CIRCLE -> "朋友圈"
            SHARE_MEDIA.QQ -> "QQ"
            SHARE_MEDIA.QZONE -> "QQ空间"
            SHARE_MEDIA.SINA -> "微博"
            else -> "其他"
        }
    }


    /**
     * 分享图片
     * @param channel 分享渠道  1 微信好友 ，2朋友圈，3.qq，4.空间
     * @param title 分享源页面
     */
    fun shareImage(context: Context, channel: Int, bitmap: Bitmap, title: String? = null,type:Int=0) {
        // A null title becomes "", which suppresses the analytics event; channel 2, for example,
        // shares to WEIXIN_CIRCLE.
        shareImage(context, title?:"", type, getShareMedia(channel), bitmap)
    }


    /**
     * @param sourcePageTitle 分享源页面
     */
    @Deprecated("参数太复杂",  ReplaceWith("shareImage"))
    fun shareImage(context: Context, sourcePageTitle: String, type: Int, media: SHARE_MEDIA?, bitmap: Bitmap?) {
        // Tracking runs right after the share starts, not in its callback, so the event is
        // recorded whatever the share's outcome.
        share(context, type, media, bitmap)

        if (!TextUtils.isEmpty(sourcePageTitle)) {
            val properties = JsonObject()
            properties.addProperty("share_page_channel", getShareChannelName(media))
            properties.addProperty("share_page_name", sourcePageTitle)
            DataStatistics.getInstance().track("AppShare", properties)
        }
    }

    /**
     * desc 和 thumb 可以空
     */
    fun shareUrl(
        context: Context, channel: Int, url: String,
        title: String? = null, desc: String? = null,
        image: Bitmap? = null, type: Int? = null, sourcePageTitle: String? = null
    ) {
        val media = getShareMedia(channel)
        // Null title, desc and type become "", "" and 0; a null image makes shareWeb use the
        // bundled share_icon drawable as the thumbnail.
        shareWeb(context, media, url, title?:"", desc?:"", type?: 0, image)

        // The event is tracked only when sourcePageTitle is non-empty; TextUtils.isEmpty treats
        // null as empty.
        if (!TextUtils.isEmpty(sourcePageTitle)) {
            val properties = JsonObject()
            properties.addProperty("share_page_channel", getShareChannelName(media))
            properties.addProperty("share_page_name", sourcePageTitle)
            DataStatistics.getInstance().track("AppShare", properties)
        }
    }

    /**
     * @param sourcePageTitle   分享源页面标题
     * @param media             分享渠道
     *                          SHARE_MEDIA.WEIXIN 微信好友
     *                          SHARE_MEDIA.WEIXIN_CIRCLE 朋友圈
     *                          SHARE_MEDIA.QQ QQ好友
     *                          SHARE_MEDIA.QZONE QQ空间
     * @param url               分享链接路径
     * @param title             链接标题
     * @param desc              链接描述
     */
    @Deprecated("参数太复杂，请使用另外一个shareUrl")
    fun shareUrl(
        context: Context, sourcePageTitle: String?,
        media: SHARE_MEDIA?, url: String, title: String,
        desc: String, type: Int
    ) {
        // A null media is shared to WEIXIN, but the analytics below still receive null, so the
        // channel is labelled "UNKNOWN".
        shareWeb(context, media ?: SHARE_MEDIA.WEIXIN, url, title, desc, type)

        if (!TextUtils.isEmpty(sourcePageTitle)) {
            val properties = JsonObject()
            properties.addProperty("share_page_channel", getShareChannelName(media))
            properties.addProperty("share_page_name", sourcePageTitle)
            DataStatistics.getInstance().track("AppShare", properties)
        }
    }


    /**
     * Channels 1 to 4 map to WEIXIN, WEIXIN_CIRCLE, QQ and QZONE; any other value, such as 0 or 5,
     * falls back to WEIXIN.
     */
    private fun getShareMedia(channel: Int): SHARE_MEDIA {
        return when (channel) {
            1 -> SHARE_MEDIA.WEIXIN
            2 -> SHARE_MEDIA.WEIXIN_CIRCLE
            3 -> SHARE_MEDIA.QQ
            4 -> SHARE_MEDIA.QZONE
            else -> SHARE_MEDIA.WEIXIN
        }
    }

    /**
     * @param sourcePageTitle 源页面标题
     */
    @Deprecated("参数不明确", ReplaceWith("saveImage"))
    fun saveImageToPhone(context: Activity, sourcePageTitle: String, bitmap: Bitmap) {
        // Saves as PNG at quality 100 with an empty name, so DowloadUtil names the file by
        // timestamp; the callback only logs the resulting path.
        DowloadUtil.saveToAlbum(bitmap, context, Bitmap.CompressFormat.PNG, 100, "") { path, _ ->
            Timber.tag(LOG_TAG).i("%s", path)
        }
        if (!TextUtils.isEmpty(sourcePageTitle)) {
            val properties = JsonObject()
            // Album saves are tracked under their own channel label rather than a SHARE_MEDIA
            // name.
            properties.addProperty("share_page_channel", "下载")
            properties.addProperty("share_page_name", sourcePageTitle)
            DataStatistics.getInstance().track("AppShare", properties)
        }
    }

    fun saveImage(context: Activity, bitmap: Bitmap, title: String? = null) {
        // A null title becomes "", so no analytics event is sent.
        saveImageToPhone(context, title?:"", bitmap)
    }

    /**
     * Reports the share to the server with the current user id and the share type; the result is
     * observed on the main thread, success is ignored and errors are only logged.
     */
    fun shareRequest(context: Context, type: Int) {
        RetrofitProvider.getInstance(context)
            .getService(HostConfigManager.getHostConfig().httpHost, ShareApiService::class.java)
            .share(getUserManager(context).userId, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Any?> {
                override fun onSubscribe(d: Disposable) {}

                override fun onSuccess(t: Any) {}

                override fun onError(e: Throwable) {
                    Timber.tag(LOG_TAG).w(e)
                }
            })
    }

    @Deprecated("参数太复杂", ReplaceWith("shareImage"))
    fun share(context: Context, type: Int, media: SHARE_MEDIA?, bitmap: Bitmap?) {
        ShareComponent.ensureInit(context)
        var image: UMImage? = null
        // Without a bitmap, image stays null and withMedia receives null; with one, the same
        // bitmap also serves as its own thumbnail.
        if (bitmap != null) {
            image = UMImage(context, bitmap)
            image.setThumb(UMImage(context, bitmap))
        }

        // The cast requires context to be an Activity or null; any other Context throws
        // ClassCastException here.
        val shareAction = ShareAction(context as Activity?)
        shareAction.withMedia(image)
            .setPlatform(media)
            .setCallback(object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA?) {}

                // Only a completed share reports to the server; errors are logged and
                // cancellations are ignored.
                override fun onResult(platform: SHARE_MEDIA?) {
                    shareRequest(context, type)
                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    Timber.tag(LOG_TAG).w(t)
                }

                override fun onCancel(platform: SHARE_MEDIA?) {}
            })
            .share()
    }

    private fun shareWeb(
        context: Context, media: SHARE_MEDIA?, url: String,
        title: String, desc: String, type: Int, image: Bitmap?=null
    ) {
        ShareComponent.ensureInit(context)
        val web = UMWeb(url)
        web.title = title
        // A caller-supplied image wins; otherwise share_icon is decoded from resources on each
        // call to serve as the thumbnail.
        val bitmap = image?: BitmapFactory.decodeResource(context.resources, R.drawable.share_icon)
        web.setThumb(UMImage(context, bitmap))
        web.description = desc
        // The same Activity cast requirement and callback handling as in share apply here.
        ShareAction(context as Activity?)
            .withMedia(web)
            .setPlatform(media)
            .setCallback(object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA?) {}

                override fun onResult(platform: SHARE_MEDIA?) {
                    shareRequest(context, type)
                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    Timber.tag(LOG_TAG).w(t)
                }

                override fun onCancel(platform: SHARE_MEDIA?) {}
            })
            .share()
    }

}
