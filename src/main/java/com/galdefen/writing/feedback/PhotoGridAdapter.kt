package com.galdefen.writing.feedback

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import java.io.File

/**
 * Thumbnails of the chosen photos. It shows the list it was given, so changes to that list show
 * after notifyDataSetChanged.
 */
class PhotoGridAdapter(private val context: Context, private var paths: ArrayList<String>?) : BaseAdapter() {

    /**
     * Replaces the shown list; null empties the grid.
     */
    fun setData(paths: ArrayList<String>?) {
        this.paths = paths
    }

    override fun getCount(): Int = paths?.size ?: 0

    override fun getItem(position: Int): String = paths!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val image = convertView as? ImageView ?: ImageView(context).apply {
            layoutParams = AbsListView.LayoutParams(SizeUtils.dp2px(72f), SizeUtils.dp2px(72f))
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        Glide.with(context).load(File(getItem(position))).into(image)
        return image
    }
}
