/*
 * Response of setSessionId: an integer data value and a status code.
 */
package com.belretia.newreport.login

data class Result(
    val `data`: Int,
    val status: Int
)
