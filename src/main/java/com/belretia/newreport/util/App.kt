/*
 * Stores the Application instance in a companion field during construction so applicationContext()
 * works statically; calling it before that throws.
 */
package com.belretia.newreport.util

import android.app.Application
import android.content.Context

class App : Application() {

    init {
        instance = this
    }

    companion object {
        private var instance: App? = null

        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    override fun onCreate() {
        super.onCreate()
        applicationContext()
    }
}
