/*
 * Shows a floating promotion image on the home tab. Each time the view is created it asks
 * HomeViewModel for the tab promotion and observes the result. The button is hidden on every
 * emission, and it is shown again only when the content holds at least one item. It then loads the
 * first item's image, routes taps to that item's jumpPath and fades the button in.
 */
package com.galdefen.writing.home

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.edu.todo.ielts.framework.views.ImagePlaceHolderDrawable
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.framework.util.ImageUrlUtil
import com.galdefen.writing.R

class HomeTabFragment : Fragment(R.layout.home_tab_fragment) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ViewModel is scoped to this fragment, so it outlives view recreation, but a new
        // request is still made every time a view is created.
        val viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        viewModel.getTabPageRecommend()
        viewModel.recommendLiveData.observe(viewLifecycleOwner) { tabPageRecommend: TabPageRecommend? ->
            requireView().findViewById<View>(R.id.floatingButton).visibility = View.GONE
            if (tabPageRecommend != null && tabPageRecommend.content?.isNotEmpty() == true) {
                // Only the first promotion is used. The non-null assertion holds because of the
                // isNotEmpty check above.
                val data = tabPageRecommend.content!!.first()
                //有数据->显示广告

                Glide
                    .with(this)
                    .load(ImageUrlUtil.getUrl(data.imgUrl))
                    .placeholder(ImagePlaceHolderDrawable(requireContext(), 0xFFEEEEEE.toInt()))
                    .into(requireView().findViewById<ImageView>(R.id.floatingButton))

                requireView().findViewById<AppCompatImageView>(R.id.floatingButton)
                    .setOnClickListener {
                        // If jumpPath is null, tapping the button does nothing.
                        data.jumpPath?.apply {
                            val uri = Uri.parse(this)
                            AppActionHandler.handleInnerAction(requireActivity(), uri)
                        }
                    }

                requireView().findViewById<View>(R.id.floatingButton).visibility =
                    View.VISIBLE
                // The fade to full opacity waits 2000 ms and then runs for 1000 ms, so it finishes
                // about 3 seconds after the data arrives.
                requireView().findViewById<AppCompatImageView>(R.id.floatingButton)
                    .animate()
                    .setDuration(1000)
                    .alpha(1f)
                    .setStartDelay(2000)
                    .start()
            }
        }

    }

}
