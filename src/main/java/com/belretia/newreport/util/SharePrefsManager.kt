/*
 * Keeps session, employee, login, URL, company, language and wastage settings in one private
 * SharedPreferences file, through typed helpers that reopen the file on each call. Each public
 * save/get pair binds one key, so a value written by a save method is read back only by its
 * matching get. Missing entries read as an empty string, as -1 for the language index, or as false
 * for the wastage flag.
 */
package com.belretia.newreport.util

import android.content.Context
import android.content.SharedPreferences

object SharePrefsManager{

    /**
     * Name of the single preferences file that every accessor opens; the other constants are keys
     * within it.
     */
    private val ALL_DATA = "ALL_DATA"
    private val SESSION_ID = "SESSION_ID"
    private val LANGUAGE_INDEX = "LANGUAGE_INDEX"
    private val EMPLOYEE_ID = "EMPLOYEE_ID"
    private val EMPLOYEE_NAME = "EMPLOYEE_NAME"
    private val LOGIN_ID = "LOGIN_ID"
    private val URL = "URL"
    private val COMPANY_NAME = "COMPANY_NAME"
    private val ENABLE_WASTAGE = "ENABLE_WASTAGE"

    /**
     * A null context returns an empty string, not the given default.
     */
    private fun get(context: Context?, fileName: String, key:String, defaultValue:String): String? {
        if (context == null) {
            return ""
        }
        val prefs : SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.getString(key, defaultValue)
    }

    /**
     * A null context returns false whatever defaultValue is, mirroring the empty-string rule in
     * get.
     */
    fun getBoolean(context: Context?, fileName: String, key:String, defaultValue:Boolean): Boolean {
        if (context == null) {
            return false
        }
        val prefs : SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.getBoolean(key, defaultValue)
    }

    private fun getInt(context: Context?, fileName: String, key:String, defaultValue:Int): Int {
        if (context == null) {
            // A null context yields 0, not defaultValue.
            return 0
        }
        val prefs : SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return prefs.getInt(key, defaultValue)
    }

    private fun put(context: Context?, fileName: String, key:String, value:String) {
        // SharePreferences data is saved here
        if (context == null) {
            // With a null context the write is silently dropped.
            return
        }
        val editPrefs : SharedPreferences.Editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        editPrefs.putString(key, value)
        // apply updates the in-memory values at once, so an immediate read sees them, and writes
        // to disk in the background without reporting failure.
        editPrefs.apply()
    }

    fun putBoolean(context: Context?, fileName: String, key:String, value:Boolean) {
        // SharePreferences data is saved here
        if (context == null) {
            return
        }
        val editPrefs : SharedPreferences.Editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        editPrefs.putBoolean(key, value)
        editPrefs.apply()
    }

    private fun putInt(context: Context?, fileName: String, key:String, value:Int) {
        // SharePreferences data is saved here
        if (context == null) {
            return
        }
        val editPrefs : SharedPreferences.Editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        editPrefs.putInt(key, value)
        editPrefs.apply()
    }

    fun saveSessionId(context: Context, value: String) {
        put(context, ALL_DATA, SESSION_ID, value)
    }

    fun getSessionId(context: Context): String {
        // The Elvis operator turns a null from get into an empty string, so callers always receive
        // a non-null String.
        return get(context, ALL_DATA, SESSION_ID, "") ?: ""
    }


    fun saveLanguageIndex(context: Context, value: Int) {
        putInt(context, ALL_DATA, LANGUAGE_INDEX, value)
    }

    fun getLanguageIndex(context: Context): Int {
        // -1 means no index was saved yet; Constant.switchLanguage maps it to English, as it does
        // any unknown index.
        return getInt(context, ALL_DATA, LANGUAGE_INDEX, -1)
    }

    fun saveEmployeeID(context: Context, value: String) {
        put(context, ALL_DATA, EMPLOYEE_ID, value)
    }

    fun getEmployeeID(context: Context): String {
        return get(context, ALL_DATA, EMPLOYEE_ID, "") ?: ""
    }

    fun saveEmployeeName(context: Context, value: String) {
        put(context, ALL_DATA, EMPLOYEE_NAME, value)
    }

    fun getEmployeeName(context: Context): String {
        return get(context, ALL_DATA, EMPLOYEE_NAME, "") ?: ""
    }

    fun saveLoginID(context: Context, value: String) {
        put(context, ALL_DATA, LOGIN_ID, value)
    }

    fun getLoginID(context: Context): String {
        return get(context, ALL_DATA, LOGIN_ID, "") ?: ""
    }

    fun saveUrl(context: Context, value: String) {
        put(context, ALL_DATA, URL, value)
    }

    fun getUrl(context: Context): String {
        return get(context, ALL_DATA, URL, "") ?: ""
    }

    fun saveCompanyName(context: Context, value: String) {
        put(context, ALL_DATA, COMPANY_NAME, value)
    }

    fun getCompanyName(context: Context): String {
        return get(context, ALL_DATA, COMPANY_NAME, "") ?: ""
    }

    fun saveEnableWastage(context: Context, value: Boolean) {
        // Stored as a boolean under its key, so reading that key as a string would throw
        // ClassCastException.
        putBoolean(context, ALL_DATA, ENABLE_WASTAGE, value)
    }

    fun getEnableWastage(context: Context): Boolean {
        return getBoolean(context, ALL_DATA, ENABLE_WASTAGE, false)
    }


}
