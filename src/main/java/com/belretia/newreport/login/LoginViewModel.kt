/*
 * Passes the login and session-id requests through to LoginRepo and returns its LiveData
 * unchanged. It also cancels the repository's pending subscriptions when the ViewModel is cleared.
 */
package com.belretia.newreport.login

import androidx.lifecycle.ViewModel

class LoginViewModel : ViewModel() {

    var repo = LoginRepo()

    //登入
    fun getLoginUserData(acc:String,pwd:String) = repo.getLoginUserData(acc,pwd)

    //設定SessionId
    fun setSessionId(acc:String, sessionId:String) = repo.setSessionId(acc,sessionId)


    override fun onCleared() {
        super.onCleared()
        repo.unDisposable() //在這裡關閉Repository的Dispose
    }
}
