/*
 * Login response body: a list of Data records plus a status code.
 */
package com.belretia.newreport.login

data class LoginUserResult(
    val data: List<Data>,
    val status: Int
)
