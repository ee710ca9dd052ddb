/*
 * Creates a new IO-to-main transformer for compose on any RxJava type.
 */
package com.belretia.newreport.util

object SchedulerUtils {

    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }

}
