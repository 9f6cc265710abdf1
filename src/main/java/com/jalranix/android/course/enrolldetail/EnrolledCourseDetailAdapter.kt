/*
 * Binds EnrolledCourseEntity rows for a list view and routes row taps by each row's state code.
 * getView reuses rows through a ViewHolder kept in the view's tag, resets every styled property,
 * then adds extra styling for states 1, 3 and 5. The click listener is replaced on each bind and
 * captures that row's values, so a recycled row acts on the entity it now shows.
 */
package com.jalranix.android.course.enrolldetail

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.edu.todo.ielts.service.R
import com.edu.todo.ielts.service.statistics.ButtonClickEvent
import com.jalranix.android.course.GlideUtils
import com.jalranix.android.course.LiveUtils
import com.jalranix.android.course.ToastUtil
import com.jalranix.android.course.enrolldetail.MineApiService.EnrolledCourseEntity

class EnrolledCourseDetailAdapter(
    internal var data: List<EnrolledCourseEntity>?,
    internal var mContext: Context,
    internal var courseid: String,
) : BaseAdapter() {

    /**
     * One tracker for all rows; the label passed to track names the action taken.
     */
    private val buttonClickEvent = ButtonClickEvent("课程详情页")

    override fun getCount(): Int {
        // A null list counts as empty, so no row is requested.
        return data?.size ?: 0
    }

    override fun getItem(position: Int): Any? {
        return data?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_banji, parent, false)!!
            viewHolder = ViewHolder(convertView)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        // The assertion holds while data is the list getCount counted, since position stays below
        // that count.
        val itembean = data!![position]
        val state = itembean.state
        val title = itembean.name
        val viewnode = itembean.viewnode
        val study = viewHolder.study
        // Reset first because a recycled row may still carry the colors, background or visible GIF
        // of a state 1 or 5 row.
        study.setTextColor(Color.parseColor("#c8c8c8"))
        study.setBackgroundResource(0)
        study.text = itembean.statename
        val kejiename = viewHolder.kejiename
        kejiename.setTextColor(Color.parseColor("#222222"))
        kejiename.text = title
        val kejieshu = viewHolder.kejieshu
        kejieshu.setText(itembean.number)
        kejieshu.setTextColor(Color.parseColor("#dedede"))
        viewHolder.audioView.setVisibility(View.GONE)
        viewHolder.teachername.setText(itembean.teachername)
        val zhiBo = viewHolder.zhiBo
        val subTitle = itembean.subtitle
        // A null or empty subtitle hides this view; otherwise it shows in the default color, which
        // state 1 overrides.
        if (subTitle.isNullOrEmpty()) {
            zhiBo.setVisibility(View.GONE)
        } else {
            zhiBo.setVisibility(View.VISIBLE)
            zhiBo.text = itembean.subtitle
            zhiBo.setTextColor(Color.parseColor("#c8c8c8"))
        }
        // 1: 直播中, 3/5: 回放
        when (state) {
            1 -> {
                viewHolder.audioView.setVisibility(View.VISIBLE)
                GlideUtils.loadImageGif(
                    viewHolder.audioView.context,
                    R.drawable.live_kecheng,
                    viewHolder.audioView
                )
                viewHolder.study.setTextColor(Color.parseColor("#fac41e"))
                viewHolder.kejieshu.setTextColor(Color.parseColor("#000000"))
                viewHolder.kejiename.setTextColor(Color.parseColor("#000000"))
                viewHolder.zhiBo.setTextColor(Color.parseColor("#ff6023"))
                viewHolder.study.setBackgroundResource(R.drawable.anzhengzaixue)
            }

            // Same background and label color as state 1, but no animated icon and no darker title
            // text.
            5 -> {
                viewHolder.study.setBackgroundResource(R.drawable.anzhengzaixue)
                viewHolder.study.setTextColor(Color.parseColor("#fac41e"))
            }
            // Only the background changes; states without a branch keep the defaults set above.
            3 -> viewHolder.study.setBackgroundResource(R.drawable.anhuifang)
        }
        // Taps on a state with no branch, such as 0 or 7, do nothing.
        convertView.setOnClickListener { v: View? ->
            when (state) {
                // 直播中
                1 -> {
                    LiveUtils.requestLive(
                        mContext,
                        title,
                        courseid,
                        itembean.liveid.toString()
                    )
                    buttonClickEvent.track("进入直播")
                }

                // 未开始
                2 -> ToastUtil.showCenter("课程未开始")
                // 回放生成中
                4 -> ToastUtil.showCenter("回放生成中")
                // 回放
                3, 5 -> {
                    // States 3 and 5 both open playback with the row's id and viewnode; the course
                    // id is the adapter's own and the same for every row.
                    LiveUtils.requestRep(mContext, viewnode, courseid, itembean.id, title)
                    buttonClickEvent.track("观看回放")
                }
                // 录播视频
                6 -> {
                    LiveUtils.goLu(mContext, itembean.id, courseid, viewnode)
                    buttonClickEvent.track("观看视频")
                }
            }
        }
        return convertView
    }

    /**
     * Created once per inflated row, so findViewById runs only on inflation.
     */
    class ViewHolder(view: View) {
        val kejieshu: TextView = view.findViewById(R.id.kejieshu)
        var kejiename: TextView = view.findViewById(R.id.kejiename)
        var teachername: TextView = view.findViewById(R.id.teachername)
        var study: TextView = view.findViewById(R.id.study)
        var zhiBo: TextView = view.findViewById(R.id.zhibo)
        var audioView: ImageView = view.findViewById(R.id.audioview)

    }
}
