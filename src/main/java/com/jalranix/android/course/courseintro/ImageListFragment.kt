/*
 * Shows a vertical list of image strings through ImageListAdapter. newInstance puts the list into
 * the fragment arguments, which Android keeps across fragment recreation. onCreate reads the list
 * back before the view exists. onCreateView builds a full-size RecyclerView in code, and
 * onViewCreated attaches the layout manager and the adapter.
 */
package com.jalranix.android.course.courseintro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ImageListFragment : Fragment() {
    companion object {
        fun newInstance(imageList: List<String>): ImageListFragment {
            return ImageListFragment().apply {
                // The list is copied into an ArrayList because the Bundle stores a string
                // ArrayList.
                this.arguments = bundleOf(
                    "image_list" to ArrayList(imageList)
                )
            }
        }
    }

    private lateinit var imageList:List<String>
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without newInstance, since the key is then absent.
        imageList = requireArguments().getStringArrayList("image_list")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = ImageListAdapter(imageList)
    }
}
