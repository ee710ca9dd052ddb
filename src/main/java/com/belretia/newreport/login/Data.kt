/*
 * Holds one login record: employee, session and store fields from the response.
 */
package com.belretia.newreport.login

data class Data(
    val EmployeeID: String,
    val EmployeeName: String,
    val SessionID: String,
    val StoreID: Int,
    val StoreName: String,
    val S0125: String
)
