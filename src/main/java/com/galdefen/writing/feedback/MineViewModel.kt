/*
 * Uploads feedback pictures and submits feedback through FeedbackApiService on the io scheduler.
 * Each call returns its own LiveData, which receives one value on the main thread: the picture
 * address or true on success, and null or false on failure.
 */
package com.galdefen.writing.feedback

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galdefen.android.framework.HostConfigManager
import com.galdefen.android.framework.net.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber

class MineViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built on first use, so the HTTP host is read once; later host config changes do not reach
     * this instance.
     */
    private val apiService: FeedbackApiService by lazy {
        RetrofitProvider.getInstance(getApplication())
            .getService(HostConfigManager.getHostConfig().httpHost, FeedbackApiService::class.java)
    }

    /**
     * The uploaded picture's address, or null when the upload failed.
     */
    fun uploadFile(file: File): LiveData<String?> {
        val data = MutableLiveData<String?>()
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
        apiService.uploadFile(part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data.value = if (it.isSuccess) it.data else null }, {
                Timber.tag("feedback").e(it, "上传图片失败")
                data.value = null
            })
        return data
    }

    fun feedback(type: String, content: String, contact: String, pics: String): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        apiService.feedback(FeedbackApiService.FeedbackParams(type, content, contact, pics))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data.value = it.isSuccess }, {
                Timber.tag("feedback").e(it, "反馈失败")
                data.value = false
            })
        return data
    }
}
