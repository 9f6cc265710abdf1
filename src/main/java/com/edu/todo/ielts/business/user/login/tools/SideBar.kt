/*
 * A vertical strip of the letters A to Z that the user touches or drags along to pick a letter.
 * onDraw splits the view height evenly among selectionItems and draws a circle behind the chosen
 * letter. dispatchTouchEvent maps the touch y position to a letter index, reports each newly
 * reached letter to the listener, and mirrors it in the optional TextView from setTextView. choose
 * is the state shared by touch handling and drawing.
 */
package com.edu.todo.ielts.business.user.login.tools

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class SideBar : View {
    private var onTouchingLetterChangedListener: OnTouchingLetterChangedListener? = null
    /**
     * -1 means no letter is chosen, so no circle is drawn until the first touch.
     */
    private var choose = -1// 选中
    private val paint = Paint()
    private val bgPaint = Paint()
    private var mTextDialog: TextView? = null

    fun setTextView(mTextDialog: TextView) {
        this.mTextDialog = mTextDialog
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        bgPaint.color = Color.parseColor("#FFD510")
        bgPaint.isAntiAlias = true
        paint.color = Color.parseColor("#524F49")
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.isAntiAlias = true //设置抗锯齿
        paint.textSize = 25f//设置字体大小
    }

    companion object {

        /**
         * Held in the companion object, so all instances share it. Drawing and touch mapping both
         * read its size, so changing it changes both.
         */
        var selectionItems = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = this.height//获取对应高度
        val width = this.width // 获取对应宽度
        // Example: a height of 520 px with 26 letters gives 20 px per letter.
        val singleHeight: Float = (height * 1f) / selectionItems.size// 获取每一个字母的高度

        for (i in 0 until selectionItems.size) {
            //坐标计算
            val x = width / 2 - paint.measureText(selectionItems[i]) / 2
            // y is the text baseline at the bottom of each letter's slot. With 20 px slots, letter
            // 0 sits at 20 and letter 2 at 60.
            val y = (singleHeight * i) + singleHeight

            // 选中的字母画出背景圆, 然后画出字母
            if (i == choose) {
                // The circle has radius 15 and is centred 8 px right of and 8 px above the text
                // origin, so it sits behind the glyph.
                canvas.drawCircle(x + 8, y - 8, 15f, bgPaint)
            }
            canvas.drawText(selectionItems[i], x, y, paint)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y// 点击y坐标
        val oldChoose = choose
        val listener = onTouchingLetterChangedListener
        val c = (y / height * selectionItems.size).toInt()// 点击y坐标所占总高度的比例*字母数组的长度就等于点击的字母下标

        when (action) {
            MotionEvent.ACTION_UP -> {
                // On release the background turns white and the floating letter hides. choose is
                // kept, so the circle stays on the last letter.
                setBackgroundColor(Color.WHITE)
                invalidate()
                mTextDialog?.visibility = View.INVISIBLE
            }
            else -> {
                // The listener fires only when the index changes, so dragging within one letter's
                // slot sends no repeated callbacks.
                if (oldChoose != c) {
                    if (c in 0..(selectionItems.size - 1)) {
                        listener?.onTouchingLetterChanged(selectionItems[c])
                        mTextDialog?.apply {
                            text = selectionItems[c]
                            visibility = View.VISIBLE
                        }
                        choose = c
                        invalidate()
                    }
                }
            }
        }
        // Returning true consumes every event, so this view keeps receiving the move and up events
        // of the whole gesture.
        return true
    }

    /**
     * 向外公开的方法
     *
     * @param onTouchingLetterChangedListener
     */
    fun setOnTouchingLetterChangedListener(onTouchingLetterChangedListener: OnTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener
    }


    /**
     * 接口
     */
    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }

}
