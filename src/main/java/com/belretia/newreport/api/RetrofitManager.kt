/*
 * Declares the two form-encoded login calls and builds the Retrofit service that sends them, with
 * Gson turning the JSON replies into RxJava 2 Observables. resetUrl must run before apiService is
 * read, since the lateinit property is unset until then, and each call replaces the whole service.
 */
package com.belretia.newreport.api

import com.belretia.newreport.login.LoginUserResult
import com.belretia.newreport.login.Result
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {
    @FormUrlEncoded
    @POST("api/Login/GetLoginUserData")
    fun getLoginUserData(@Field("Account") account: String, @Field("Password") password: String): Observable<LoginUserResult>

    @FormUrlEncoded
    @POST("api/Login/SetSessionId")
    fun setSessionId(@Field("EmployeeId") employeeId: String, @Field("SessionId") sessionId: String): Observable<Result>
}

object RetrofitManager {

    lateinit var apiService: ApiService
        private set

    /**
     * Points the service at http://URL/COMPANY/, the root under which MainActivity opens Report/Home/.
     */
    fun resetUrl(url: String, company: String) {
        // Paths resolve under the company segment, so company ACME sends
        // /ACME/api/Login/GetLoginUserData.
        apiService = Retrofit.Builder()
            .baseUrl("http://$url/$company/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
