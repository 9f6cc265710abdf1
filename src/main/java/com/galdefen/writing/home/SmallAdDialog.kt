/*
 * Shows a small ad image in a dialog owned by a fragment that has no view. onCreate reads the
 * action and image URLs from the arguments, builds the dialog and starts loading the image with
 * Glide. The dialog appears only after the image is ready and the fragment is active. Clicking the
 * image, tapping close or a failed load removes the fragment, and onDestroy then dismisses the
 * dialog.
 */
package com.galdefen.writing.home

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.edu.todo.ielts.framework.views.RoundImageView
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.util.ImageUrlUtil
import com.galdefen.writing.R
import timber.log.Timber

class SmallAdDialog : Fragment() {

    private var jumpPath: String? = null
    private var imagePath: String? = null
    private lateinit var dialog: Dialog
    /**
     * Held only in memory, so a fragment recreated from saved state has none. It is called after
     * the action is handled and before the fragment is removed.
     */
    var onAdClickEventListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            jumpPath = it.getString(ACTION_URL)
            imagePath = it.getString(IMAGE_URL)
        }
        val dialog = AppCompatDialog(requireContext())
        dialog.window?.also {
            // The window feature has to be requested before setContentView below.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setWindowAnimations(R.style.SmallAdDialogAnim)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.setContentView(R.layout.home_small_screen_ad)
        dialog.findViewById<View>(R.id.smallAdImage)?.setOnClickListener {
            jumpPath?.let { path -> AppActionHandler.handleInnerAction(requireActivity(), Uri.parse(path)) }
            onAdClickEventListener?.invoke()
            dismissDialog()
        }
        dialog.findViewById<View>(R.id.closeSmallAd)?.setOnClickListener {
            dismissDialog()
        }
        this.dialog = dialog

        // Back presses and outside taps are ignored. Only the close button, an ad click or a load
        // failure removes the dialog.
        this.dialog.setCancelable(false)
        this.dialog.setCanceledOnTouchOutside(false)

        val smallAdImage = this.dialog.findViewById<RoundImageView>(R.id.smallAdImage)
        smallAdImage.setCorner(12F)
        val smallAdRequest = Glide.with(smallAdImage)
            .asDrawable()
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.tag(TAG).e(e, "广告图加载失败")
                    dismissDialog()
                    // Returning false lets Glide carry on with its normal handling of the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.tag(TAG).d("广告图加载成功")
                    // The value never changes, so the observer runs once, as soon as the fragment
                    // is at least started. If the fragment is destroyed first, the dialog is never
                    // shown.
                    val showDialog = MutableLiveData(true)
                    // 等到 Fragment 处于活跃状态时再显示弹框
                    showDialog.observe(this@SmallAdDialog) {
                        this@SmallAdDialog.showDialog()
                    }
                    return false
                }

            })
        smallAdRequest.load(ImageUrlUtil.getUrl(imagePath)).into(smallAdImage)
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog.dismiss()
    }

    private fun showDialog() {
        Timber.tag(TAG).d("显示弹框")
        dialog.dismiss()
        dialog.show()
    }

    private fun dismissDialog() {
        Timber.tag(TAG).d("关闭弹框")
        // Removing the fragment destroys it, and onDestroy dismisses the dialog. Nothing happens
        // if the fragment is no longer attached. Allowing state loss lets the commit go through
        // after state has been saved.
        fragmentManager?.beginTransaction()?.remove(this)?.commitNowAllowingStateLoss()
    }

    fun show(manager: FragmentManager, tag: String?) {
        // The fragment is added with no container, so it has no view. Committing now brings it up
        // to the host's state at once, which runs onCreate and starts the image load.
        manager.beginTransaction().add(this, tag).commitNowAllowingStateLoss()
    }

    companion object {
        const val TAG = "小广告弹框"
        private const val ACTION_URL = "action_url"
        private const val IMAGE_URL = "image_url"

        /**
         * @param actionUrl 跳转url
         * @param imageUrl 广告图
         */
        @JvmStatic
        fun newInstance(actionUrl: String, imageUrl: String) =
            SmallAdDialog().apply {
                arguments = bundleOf(
                    ACTION_URL to actionUrl,
                    IMAGE_URL to imageUrl,
                )
            }
    }
}
