/*
 * Shows one toggle for personalized content recommendation. On create it reads the stored switch
 * from GlobalSettingPreferences. On each change it writes the new value locally, sends it to the
 * server through DirectionalpushViewModel as "1" or "0", and tracks a click event. The request
 * result is not awaited, so the local value stays as set even if the request fails.
 */
package com.galdefen.writing

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.edu.todo.ielts.service.statistics.DataStatistics
import com.google.gson.JsonObject
import com.zcw.togglebutton.ToggleButton

/**
 * 个性化内容推荐
 */
class DirectionalPushActivity:AppCompatActivity() {

    private lateinit var sp: GlobalSettingPreferences
    private lateinit var viewModel : DirectionalpushViewModel

    companion object {
        fun start(context: Context){
            context.startActivity(Intent(context,DirectionalPushActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directional_push)
        sp = GlobalSettingPreferences.getInstance(this)
        viewModel = ViewModelProvider(this).get(DirectionalpushViewModel::class.java)
        val button = findViewById<ToggleButton>(R.id.tb_switch)
        // 初始化
        if(sp.isDirectionalPushEnabled()){
            // The stored state is set before the change listener is attached, so restoring it
            // sends no request and tracks no click.
            button.setToggleOn()
        }else{
            button.setToggleOff()
        }

        //监听事件
        findViewById<ToggleButton>(R.id.tb_switch).setOnToggleChanged { enable ->
            sp.enableDirectionalPush(enable)
            viewModel.setDirectionalpush(if (enable) "1" else "0")
            //埋点
            DataStatistics.getInstance().track("AppButtonClick", JsonObject().apply {
                addProperty("page_title", "个性化内容推荐")
                addProperty("button_name", if (enable) "开启" else "关闭")
            })
        }


    }

}
