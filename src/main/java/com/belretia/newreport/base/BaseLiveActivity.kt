/*
 * Gives every screen the same start. The saved language index picks a locale, and that locale
 * wraps the base context before any resource is read. onCreate then calls Constant.switchLanguage,
 * sets the subclass's layout and calls initView, so views can be looked up in initView. A single
 * progress dialog is created on first use and reused, and alerts are shown through CustomDialog.
 */
package com.belretia.newreport.base

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belretia.newreport.util.Constant
import com.belretia.newreport.util.CustomDialog
import com.belretia.newreport.util.MyContextWrapper
import com.belretia.newreport.util.SharePrefsManager
import java.util.Locale

/**
 * Base of every screen: sets the layout of getLayoutId(), shows it in the saved language and offers
 * the progress and alert dialogs.
 */
abstract class BaseLiveActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun attachBaseContext(newBase: Context) {
        // The same index to language mapping as Constant.switchLanguage
        val locale = when (SharePrefsManager.getLanguageIndex(newBase)) {
            1 -> Locale.TRADITIONAL_CHINESE
            2 -> Locale.SIMPLIFIED_CHINESE
            else -> Locale.ENGLISH
        }
        super.attachBaseContext(MyContextWrapper.wrap(newBase, locale))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateLanguage(this)
        setContentView(getLayoutId())
        initView()
    }

    fun updateLanguage(context: Context) {
        Constant.switchLanguage()
    }

    fun showProgressDialog() {
        // Built on the first call and reused afterwards; the user cannot cancel it, so only
        // dismissProgressDialog closes it.
        val dialog = progressDialog ?: ProgressDialog(this).apply { setCancelable(false) }
        progressDialog = dialog
        dialog.show()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    fun showAlertDialog(title: String, message: String) {
        CustomDialog(this, title, message).show()
    }
}
