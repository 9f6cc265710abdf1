/*
 * Fetches the course type list and publishes loading, data, empty, error and network-error states
 * through coursePageLiveData.
 */
package com.galdefen.writing.home.coursetab

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.edu.todo.ielts.framework.views.mvvm.LiveViewData
import com.galdefen.android.framework.AppConfig
import com.galdefen.android.framework.net.RetrofitProvider
import com.galdefen.writing.home.HomeApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CourseViewModel(application: Application) : AndroidViewModel(application) {

    val coursePageLiveData = LiveViewData<List<ClassTypeBean.DataBean>>()

    /**
     * Marks loading first, then requests on the io scheduler and handles the result on the main
     * thread. Data from a successful response is published. A successful response with null data
     * becomes empty. An unsuccessful response becomes an error with its msg, which is the text
     * "null" when msg is null. A thrown error becomes a network error.
     */
    fun getData() {
        coursePageLiveData.setLoading()
        RetrofitProvider.getInstance(getApplication<Application>())
                .getService(AppConfig.getInstance().getAppHost(), HomeApi::class.java)
                .getCourseTypeList2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccess()) {
                        val courseTypes = it.data
                        if (courseTypes != null) {
                            coursePageLiveData.setData(courseTypes)
                        } else {
                            coursePageLiveData.setEmpty()
                        }
                    } else {
                        coursePageLiveData.setError(it.msg.toString())
                    }
                }, {
                    coursePageLiveData.setNetError()
                })
    }

}
