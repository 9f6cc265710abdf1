/*
 * Shows a list of countries or regions with their dialing codes and returns the one the user taps.
 * initData creates the list, comparator and helpers, and wires the adapter and listeners. It then
 * fills the list from a string-array resource, giving each entry a pinyin spelling and a sort
 * letter before sorting. A side bar of letters scrolls the list to the first entry for the touched
 * letter, and tapping a row finishes the activity with the name and code as result extras. The
 * adapter and the click handler share one list object, so row positions index it directly.
 */
package com.edu.todo.ielts.business.user.login.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.BarUtils
import com.edu.todo.ielts.business.target.R
import java.util.Collections

/**
 * 描述：选择国家或地区页面
 */
class CountryActivity : AppCompatActivity() {
    private lateinit var adapter: CountrySortAdapter

    /**
     * 全部国家名称的排序
     */
    private lateinit var countryChangeUtil: GetCountryNameSort

    /**
     * 汉字转换为拼音的类
     */
    private lateinit var characterParserUtil: CharacterParserUtil

    /**
     * 根据首字母排序
     */
    private lateinit var pinyinComparator: CountryComparator
    private lateinit var mAllCountryList: MutableList<CountrySortModel>

    internal var TAG = "CountryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country)
        initData()
        initView()
    }

    fun initData() {
        val country_sidebar = findViewById<SideBar>(R.id.country_sidebar)
        val country_dialog = findViewById<TextView>(R.id.country_dialog)
        country_sidebar.setTextView(country_dialog)

        mAllCountryList = ArrayList()
        pinyinComparator = CountryComparator()
        countryChangeUtil = GetCountryNameSort()
        characterParserUtil = CharacterParserUtil()

        Collections.sort(mAllCountryList, pinyinComparator)
        adapter = CountrySortAdapter(this, mAllCountryList)

        val country_lv_list = findViewById<ListView>(R.id.country_lv_list)
        country_lv_list.adapter = adapter
        setListener()

        //获取所有的国家名称，以及区号
        getCountryList()
    }

    fun initView() {
        // The status bar is made transparent, so the root's top padding is set to the status bar
        // height to start content below it.
        findViewById<LinearLayout>(R.id.rootLayout).setPadding(0, getStatusBarHeight(), 0, 0)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT).setBackgroundColor(Color.TRANSPARENT)
        findViewById<AppCompatImageView>(R.id.close).setOnClickListener { finish() }
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform's own status_bar_height dimension by name in the android package
        // and converts it to pixels.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    private fun setListener() {
        /**
         * 根据字母来定位
         */

        val country_sidebar: SideBar = findViewById(R.id.country_sidebar)
        country_sidebar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // The first character's char code is passed as the section, so "B" becomes 66; a
                // result of -1 means no entry has that letter, and the list stays where it is.
                val position = adapter.getPositionForSection(s[0].code)
                if (position != -1) {
                    val country_lv_list = findViewById<ListView>(R.id.country_lv_list)
                    country_lv_list.setSelection(position)
                }

            }
        })

        /**
         * ListView的点击事件
         */
        val country_lv_list = findViewById<ListView>(R.id.country_lv_list)
        country_lv_list.setOnItemClickListener { parent, view, position, id ->
            val countryName = mAllCountryList[position].countryName
            val countryNumber = mAllCountryList[position].countryNumber

            // The caller reads the choice from the countryName and countryNumber extras of this
            // result.
            val intent = Intent()
            intent.putExtra("countryName", countryName)
            intent.putExtra("countryNumber", countryNumber)
            setResult(Activity.RESULT_OK, intent)

            Log.e(TAG, "countryName: + $countryName" + "countryNumber: " + countryNumber)
            finish()
        }
    }

    /**
     * 获取所有的国家名称，以及区号
     */
    private fun getCountryList() {
        val countryList = resources.getStringArray(R.array.country_code_list_ch)
        for (i in countryList) {
            // The pattern escapes the asterisk so the split happens on a literal '*', and trailing
            // empty pieces are dropped: an item "A*+1" gives name "A" and number "+1".
            val country = i.split("\\*".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val countryName = country[0]
            val countryNumber = country[1]

            //汉字转换成拼音
            val pinyin = characterParserUtil.getSelling(countryName)

            val sortModel = CountrySortModel(countryName, countryNumber, pinyin)

            // 先按拼音取排序字母，取不到时改用国家名称
            var sortLetter = countryChangeUtil.getSortLetterBySortKey(pinyin)
            if (sortLetter == null) {
                sortLetter = countryChangeUtil.getSortLetterBySortKey(countryName)
            }
            sortModel.sortLetters = sortLetter

            mAllCountryList.add(sortModel)
        }

        // Sorting runs once after all items are added, and updateListView then hands the sorted
        // list to the adapter for display.
        Collections.sort(mAllCountryList, pinyinComparator)
        adapter.updateListView(mAllCountryList)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
