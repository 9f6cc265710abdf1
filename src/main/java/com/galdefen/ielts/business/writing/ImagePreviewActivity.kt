/*
 * Shows a list of images full screen on a black background in a swipeable pager of zoomable views,
 * starting at a chosen page and showing a "current/total" counter. Callers start it through
 * show(), which puts the start index and the list into the intent and, when a source ImageView is
 * given, adds a shared-element transition bundle. onCreate reads those extras and postpones the
 * enter transition until the start page's image has loaded or failed. Only the start page gets the
 * shared transition name, and Back plays the return animation only while that page is still
 * showing.
 */
package com.galdefen.ielts.business.writing

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView

class ImagePreviewActivity : AppCompatActivity() {

    /**
     * Start page from the intent; each page's position is compared with it to choose the shared
     * element and the way the activity exits.
     */
    private var index = 0
    private lateinit var imageList: List<ImageDescriptor>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.writing_image_preview_fragment)
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, false)

        index = intent.getIntExtra(INDEX, 0)
        // A missing list extra becomes an empty list, which gives the pager zero pages.
        imageList = intent.getParcelableArrayListExtra(IMAGE_LIST) ?: emptyList()

        // The enter transition starts once the image at the start index has loaded or failed
        supportPostponeEnterTransition()

        val viewPager = findViewById<ViewPager>(R.id.image_view_pager)
        viewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = PhotoView(container.context)
                // Each page is a PhotoView filled by Glide that closes the activity when tapped;
                // isViewFromObject matches pages because the view itself is the returned key.
                val item = imageList[position]
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                container.addView(image)
                Glide.with(image).load(item.url).listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        startEnterTransition()
                        // Returning false lets Glide go on and set the resource on the target
                        // itself.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        startEnterTransition()
                        return false
                    }

                    private fun startEnterTransition() {
                        // Every page calls this when it finishes loading, but only the start page
                        // releases the postponed transition, so the shared image is already drawn
                        // when it runs.
                        if (position == index) {
                            supportStartPostponedEnterTransition()
                        }
                    }
                }).into(image)
                image.setOnClickListener {
                    onBackPressed()
                }
                if (position == index) {
                    // This is the name show() passes to makeSceneTransitionAnimation, so the entry
                    // animation lands on this page.
                    ViewCompat.setTransitionName(image, SHARE_ELEMENT_NAME)
                }
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            override fun getCount(): Int {
                return imageList.size
            }
        }
        // Keeps up to five pages on each side of the current one alive, so their images load ahead
        // and are not rebuilt on short swipes.
        viewPager.offscreenPageLimit = 5
        viewPager.setCurrentItem(index, false)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateIndicator(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The page listener is added after setCurrentItem, so the counter for the start page is
        // set here.
        updateIndicator(index)
    }

    override fun onBackPressed() {
        val viewPager = findViewById<ViewPager>(R.id.image_view_pager)
        // Only the start page's view has the shared transition name, so any other page has no
        // matching view to animate back and closes with a plain finish.
        if (viewPager.currentItem == index) {
            @Suppress("DEPRECATION")
            ActivityCompat.finishAfterTransition(this)
        } else {
            finish()
        }
    }

    private fun updateIndicator(position: Int) {
        val indicator = findViewById<TextView>(R.id.indicator)
        // Shows a one-based position: for example, position 2 of five images gives "3/5".
        indicator.text = "${position + 1}/${imageList.size}"
    }

    companion object {
        private const val INDEX = "index"
        private const val IMAGE_LIST = "image_list"
        private const val SHARE_ELEMENT_NAME = "share_element_name"

        fun show(
            activity: Activity,
            index: Int,
            imageList: List<ImageDescriptor>,
            imageView: ImageView? = null
        ) {
            // Without a source view the bundle is null and the activity opens with the default
            // animation.
            @Suppress("DEPRECATION")
            val bundle = if (imageView == null) null else {
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    imageView,
                    SHARE_ELEMENT_NAME
                ).toBundle()
            }
            val intent = Intent(activity, ImagePreviewActivity::class.java)
                .putExtra(INDEX, index)
                .putExtra(IMAGE_LIST, ArrayList(imageList))
            activity.startActivity(intent, bundle)
        }
    }
}
