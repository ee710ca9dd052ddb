package com.belretia.newreport.api

/**
 * The outcome of one call: data on success, serverError when the server refused it, networkError
 * when the call itself failed.
 */
class ApiResult<T>(val data: T? = null, error: Throwable? = null, failure: Throwable? = null) {
    val serverError: Throwable? = error
    val networkError: Throwable? = failure
}
