/*
 * Reads the saved language index and sets the matching locale on the application's resource
 * Configuration object. Any exception is logged and swallowed.
 */
package com.belretia.newreport.util

import android.util.Log
import java.util.Locale

object Constant {

    fun switchLanguage(){
        val languageIndex = SharePrefsManager.getLanguageIndex(App.applicationContext())

        // Index -1, the stored default when nothing was saved, falls to else, as does any other
        // unknown index, and yields English.
        val language = when(languageIndex){
            0 -> "en"
            1 -> "zh-TW"
            2 -> "zh-CN"
            else -> {
                "en"
            }
        }

        try {
            val configuration = App.applicationContext().resources.configuration
            Log.d("TEST", "language => $language")
            when(language){
                "en" -> configuration.setLocale(Locale.ENGLISH)
                "zh-TW" -> configuration.setLocale(Locale.TRADITIONAL_CHINESE)
                "zh-CN" -> configuration.setLocale(Locale.SIMPLIFIED_CHINESE)
            }
        } catch (e: Exception) {
            Log.d("TEST", "e $e")
        }
    }
}
