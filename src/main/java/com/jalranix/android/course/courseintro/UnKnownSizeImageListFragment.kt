/*
 * Shows a vertical list of images whose sizes are not known in advance, each drawn full width at
 * its own aspect ratio. URLs arrive as fragment arguments and go into a fragment-scoped ViewModel.
 * Pages are requested through the adapter's load-more listener, plus one image on resume while the
 * list is empty. The ViewModel's LiveViewData drives the adapter: content replaces the list, empty
 * ends loading more, and other states mark the load as failed.
 */
package com.jalranix.android.course.courseintro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.edu.todo.ielts.framework.views.ImagePlaceHolderDrawable
import com.edu.todo.ielts.framework.views.ViewState
import com.edu.todo.ielts.framework.views.mvvm.ViewData
import com.jalranix.android.course.courseintro.UnKnownSizeImageListViewModel.ImageWrapper
import com.galdefen.android.framework.util.ImageUrlUtil

class UnKnownSizeImageListFragment : Fragment() {
    private val imageListAdapter = ImageListAdapter()
    private lateinit var recyclerView: RecyclerView
    private lateinit var imageViewModel: UnKnownSizeImageListViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty array, so later loads find nothing and report EMPTY.
        val imageList = requireArguments().getStringArray(IMAGE_LIST)
                ?: arrayOf()
        // Scoped to this fragment, so loaded images and the load position persist when only the
        // view is recreated.
        imageViewModel =
                ViewModelProvider(this).get(UnKnownSizeImageListViewModel::class.java)
        imageViewModel.setImageList(imageList)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Built in code rather than inflated; it is the fragment's whole view.
        recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        return recyclerView
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = imageListAdapter
        // A view or fragment made again starts from every image loaded so far.
        imageListAdapter.setNewData(imageViewModel.images.toMutableList())
        imageListAdapter.notifyLoadMoreToLoading()
        imageListAdapter.setOnLoadMoreListener(
                {
                    // Each load-more request asks the ViewModel for its default of three more
                    // images.
                    imageViewModel.loadMore()
                },
                recyclerView
        )
        imageViewModel.imageDrawables.observe(
                viewLifecycleOwner,
                Observer<ViewData<List<ImageWrapper>>> { listViewData: ViewData<List<ImageWrapper>> ->
                    when (listViewData.viewState) {
                        ViewState.CONTENT -> {
                            // Replaces rather than appends, since each CONTENT value holds every
                            // page loaded so far.
                            imageListAdapter.setNewData(
                                    listViewData.data?.toMutableList()
                                            ?: mutableListOf()
                            )
                            imageListAdapter.loadMoreComplete()
                        }
                        ViewState.LOADING -> {
                        }
                        // EMPTY comes when a loadMore found no URLs left, so loading more is
                        // ended.
                        ViewState.EMPTY -> imageListAdapter.loadMoreEnd(true)
                        else -> imageListAdapter.loadMoreFail()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Only a resume with no rows loads one image. Later pages come from the load-more
        // listener, which continues from the next index.
        if (imageListAdapter.itemCount == 0) {
            imageViewModel.loadMore(1)
        }
    }

    private class ImageListViewHolder(val imageView: AspectImageView) : BaseViewHolder(imageView)
    /**
     * Passes null as the initial data; rows arrive through setNewData.
     */
    private class ImageListAdapter :
            BaseQuickAdapter<ImageWrapper, ImageListViewHolder>(null) {
        protected override fun onCreateDefViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): ImageListViewHolder {
            val context = parent.context
            val view = AspectImageView(context)
            // FIT_XY stretches the image to the view's bounds, so the ratio set in convert decides
            // the shape.
            view.scaleType = ImageView.ScaleType.FIT_XY
            view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return ImageListViewHolder(view)
        }

        protected override fun convert(
                helper: ImageListViewHolder,
                item: ImageWrapper
        ) {
            Glide.with(helper.imageView)
                    .load(ImageUrlUtil.getUrl(item.url))
                    .placeholder(ImagePlaceHolderDrawable(helper.imageView.context))
                    .into(helper.imageView)
            // The ratio is width over height as a float: 1080 by 540 gives 2.0. A height of 0
            // gives Infinity or NaN rather than an exception.
            helper.imageView.setWHratio(item.width * 1f / item.height)
            // Asks for a new measure, since a recycled view may still carry the previous item's
            // ratio.
            helper.imageView.requestLayout()
        }
    }

    companion object {
        /**
         * Stores the URLs as a String array under IMAGE_LIST, which onCreate reads back.
         */
        fun newInstance(imageList: List<String>): Fragment {
            val fragment = UnKnownSizeImageListFragment()
            fragment.arguments = bundleOf(
                    IMAGE_LIST to imageList.toTypedArray()
            )
            return fragment
        }

        private const val IMAGE_LIST = "image_list"
    }
}
