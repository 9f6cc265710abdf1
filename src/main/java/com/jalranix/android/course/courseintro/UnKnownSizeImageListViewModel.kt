/*
 * Loads image URLs in small batches to learn each image's pixel size before the list shows it.
 * loadMore takes the next slice of URLs and fetches each one through Glide on an I/O thread. On
 * the main thread it appends the batch to images and posts the whole list. An empty batch posts
 * EMPTY and a failure posts an error.
 */
package com.jalranix.android.course.courseintro

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bumptech.glide.Glide
import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.util.ImageUrlUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import timber.log.Timber

class UnKnownSizeImageListViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Position of the next URL to load. It only grows, and setImageList does not reset it.
     */
    private var index = 0
    private var imageUrls = arrayOf<String>()
    /**
     * Every image loaded so far, in order. Each CONTENT value carries all of them, so a view or
     * fragment made again shows every page, not only the newest.
     */
    var images = listOf<ImageWrapper>()
        private set
    val imageDrawables = LiveViewData<List<ImageWrapper>>()
    private val disposables = CompositeDisposable()
    /**
     * Keeps index and images, so a fragment made again with the same arguments continues where it
     * stopped.
     */
    fun setImageList(imageList: Array<String>) {
        imageUrls = imageList
        Timber.tag("未知尺寸图片列表").i("共" + imageList.size + "张图片")
    }

    @SuppressLint("CheckResult")
    fun loadMore(count: Int = 3) {
        // The slice clamps at the end: with 5 URLs, index 3 and count 3, it takes indices 3 and 4
        // and index becomes 5. The next call gets an empty slice.
        val list = imageUrls.copyOfRange(
            index,
            (index + count).coerceAtMost(imageUrls.size)
        ).toList()
        // Index moves on before loading, so URLs of a failed batch are not requested again.
        index += list.size
        Timber.tag("未知尺寸图片列表").i("开始加载" + list.size + "张图片")
        disposables.add(Flowable.fromIterable(list)
            .map { t ->
                run {
                    val submit =
                        Glide.with(
                            getApplication<Application>()
                        )
                            .load(ImageUrlUtil.getUrl(t))
                            .submit()
                    // get() blocks until the image is loaded, which is why the chain runs on
                    // Schedulers.io(). Images are fetched one after another.
                    val drawable = submit.get()
                    ImageWrapper(
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                        t
                    )
                }
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<List<ImageWrapper>> { drawables: List<ImageWrapper> ->
                    if (drawables.isEmpty()) {
                        Timber.tag("未知尺寸图片列表").i("没有更多图片")
                        imageDrawables.setEmpty()
                    } else {
                        Timber.tag("未知尺寸图片列表").i("图片加载成功")
                        images = images + drawables
                        imageDrawables.setData(images)
                    }
                }
            ) { t: Throwable ->
                imageDrawables.setError("加载图片失败")
                Timber.tag("未知尺寸图片列表")
                    .e(t, "图片加载失败")
            })
    }

    override fun onCleared() {
        disposables.clear()
    }

    data class ImageWrapper(val width: Int, val height: Int, val url: String)
        : Serializable
}
