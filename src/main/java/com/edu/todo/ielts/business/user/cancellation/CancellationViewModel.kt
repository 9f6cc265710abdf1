/*
 * Holds the state and network calls for account cancellation: the user's phone number (raw and
 * masked), a LiveData saying whether a cancellation SMS code was sent, and a LiveData of screen
 * titles. Both requests subscribe on the io scheduler and deliver results on the main thread.
 * Every outcome, including a thrown error, is turned into true or false.
 */
package com.edu.todo.ielts.business.user.cancellation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galdefen.android.framework.net.HttpResult
import com.galdefen.android.framework.user.UserManager
import com.jalranix.android.course.enroll.createApiService
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class CancellationViewModel(private val mApplication: Application) : AndroidViewModel(mApplication) {
    private val TAG = "cancellation"
    /**
     * Created from the application on first use.
     */
    private val apiService: CancellationApiService by lazy {
        createApiService(mApplication)
    }
    val verificationCodeLiveData = MutableLiveData<Boolean>()
    val changeTitleLiveData = MutableLiveData<String>()

    /**
     * Read once when the ViewModel is created; a missing phone number becomes an empty string.
     */
    var mobile: String = UserManager.getInstance(mApplication.applicationContext).user.phone
        .orEmpty()
    var formatedMobile: String = formatMobileNumber(mobile)

    /**
     * Keeps the first three and last four characters and puts four asterisks in between, so
     * 12345678901 becomes 123****8901; strings shorter than 7 characters come back unchanged.
     */
    private fun formatMobileNumber(nativeString: String?) =
        if (nativeString == null) "-" else {
            if (nativeString.length < 7) nativeString else StringBuffer(nativeString.subSequence(
                0,
                3
            ))
                .append("****")
                .append(nativeString.substring(nativeString.length - 4)).toString()
        }

    /**
     * Results go to the shared verificationCodeLiveData: true only when the server reports
     * success, false for a server-side failure or a transport error.
     */
    fun requestCancellationCode(mobile: String) {
        apiService.requestCancellationCode(CancellationApiService.CancellationCodeParams(mobile))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<HttpResult<Any>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(t: HttpResult<Any>) {
                    Timber.tag(TAG).d("t.msg:${t.msg}")
                    if (t.isSuccess) {
                        verificationCodeLiveData.postValue(true)
                    } else {
                        verificationCodeLiveData.postValue(false)
                        Timber.tag(TAG).d("短信验证码发送失败，失败原因：${t.msg}")
                    }
                }

                override fun onError(e: Throwable) {
                    verificationCodeLiveData.postValue(false)
                    Timber.tag(TAG).e("短信验证码发送失败，失败原因：$e")
                }
            })
    }

    /**
     * Unlike the code request, each call returns its own LiveData, so a caller only sees the
     * outcome of this attempt. The value is set once: true on server success, false otherwise.
     */
    fun cancellation(code: String): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        apiService.cancellation(CancellationApiService.CancellationHandle(code))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<HttpResult<Any>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(t: HttpResult<Any>) {
                    Timber.tag(TAG).d("t.msg:${t.msg}")
                    if (t.isSuccess) {
                        data.postValue(true)
                    } else {
                        data.postValue(false)
                        Timber.tag(TAG).d("注销失败，失败原因：${t.msg}")
                    }
                }

                override fun onError(e: Throwable) {
                    data.postValue(false)
                    Timber.tag(TAG).e("注销失败，$e")
                }
            })
        return data
    }
}
