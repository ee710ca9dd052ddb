/*
 * Wraps the login and session-id API calls so that each one returns a new LiveData, which is
 * filled in later by an asynchronous callback. Both methods follow the same path: the Retrofit
 * observable is composed with SchedulerUtils.ioToMain(), and its result becomes an ApiResult
 * holding data, error or failure. Each subscription is registered with addDisposable, so the owner
 * can cancel pending calls.
 */
package com.belretia.newreport.login

import androidx.lifecycle.MutableLiveData
import com.belretia.newreport.api.ApiResult
import com.belretia.newreport.api.RetrofitManager
import com.belretia.newreport.util.SchedulerUtils
import com.belretia.soap.base.BaseMVVMRepository

class LoginRepo : BaseMVVMRepository() {

    /**
     * 登入
     */
    fun getLoginUserData(acc: String, pwd: String): MutableLiveData<ApiResult<LoginUserResult>> {
        // The LiveData starts empty, so observers see nothing until the response or the failure
        // arrives.
        val netData = MutableLiveData<ApiResult<LoginUserResult>>() //創建LiveData
        val disposable = RetrofitManager.apiService.getLoginUserData(acc, pwd)//獲取登入資料
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    //api回應的結果
                    if (it.status == 1) {
                        // This uses setValue rather than postValue, so the callback must already
                        // be running on the main thread.
                        netData.value = ApiResult(data = it)//把資料放進去
                    } else {
                        netData.value = ApiResult(error = serverError(it.status))//把serverError放進去
                    }
                }) {
                    //api呼叫失敗，把例外放進ApiResult的failure
                    netData.value = ApiResult(failure = it)
                }
        // Keeping the disposable lets unDisposable, which LoginViewModel.onCleared calls, stop
        // callbacks after the screen is gone.
        addDisposable(disposable)
        return netData
    }

    /**
     * 設定SessionId
     */
    fun setSessionId(acc: String, sessionId: String): MutableLiveData<ApiResult<Result>> {
        val netData = MutableLiveData<ApiResult<Result>>() //創建LiveData
        val disposable = RetrofitManager.apiService.setSessionId(acc, sessionId)//設定SessionId
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    //api回應的結果
                    if (it.status == 1) {
                        netData.value = ApiResult(data = it)//把資料放進去
                    } else {
                        netData.value = ApiResult(error = serverError(it.status))//把serverError放進去
                    }
                }) {
                    //api呼叫失敗，把例外放進ApiResult的failure
                    netData.value = ApiResult(failure = it)
                }
        addDisposable(disposable)
        return netData
    }
}
