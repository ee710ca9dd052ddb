/*
 * Shows server-hosted sales reports in an embedded browser and switches between them from a
 * navigation drawer. initView builds a base address from the stored server host and company name,
 * and a form body holding the employee id, session id and language. It keeps both in fields, and
 * each report choice reposts that same body to a different page under the base address. Signing
 * out clears the stored session and employee id after confirmation and returns to the login
 * screen.
 */
package com.belretia.newreport

import android.annotation.SuppressLint
import android.view.MenuItem
import android.view.View
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import com.belretia.newreport.base.BaseLiveActivity
import com.belretia.newreport.login.LoginActivity
import com.belretia.newreport.util.SharePrefsManager
import com.google.android.material.navigation.NavigationView
import java.net.URLEncoder
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class MainActivity : BaseLiveActivity(),NavigationView.OnNavigationItemSelectedListener {

    override fun getLayoutId(): Int = R.layout.activity_main

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setSupportActionBar(toolbar)
        // A plain WebViewClient makes links load inside this view instead of handing them to an
        // outside browser.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false

        baseUrl = "http://${SharePrefsManager.getUrl(this)}/${SharePrefsManager.getCompanyName(this)}/Report/Home/"
        // Any stored index other than 0, 1 or 2 falls back to "en".
        val language = when (SharePrefsManager.getLanguageIndex(this)) {
            0 -> "en"
            1 -> "zh-TW"
            2 -> "zh-CN"
            else -> "en"
        }
        // Each value is URL-encoded so that an "&" or "=" inside an id cannot split or add fields
        // in the posted form.
        postData = "EmployeeId=${URLEncoder.encode(SharePrefsManager.getEmployeeID(this), "UTF-8")}&" +
                "SessionId=${URLEncoder.encode(SharePrefsManager.getSessionId(this), "UTF-8")}&" +
                "Language=${URLEncoder.encode(language, "UTF-8")}"

        // The first page is the real-time report, which matches the item checked and the title set
        // below.
        webView.postUrl("${baseUrl}RealtimeReport", postData.toByteArray())

        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        drawer_layout.addDrawerListener(toggle)
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
        nav_view.getHeaderView(0).findViewById<TextView>(R.id.tvID)?.let {
            it.text = SharePrefsManager.getEmployeeName(this)
        }
        nav_view.setCheckedItem(R.id.nav_realtime)
        supportActionBar?.title = getString(R.string.realtime_sales)
        // The item is picked by position, so reordering the drawer menu changes which entry the
        // wastage setting hides.
        nav_view.menu.getItem(3).isVisible = SharePrefsManager.getEnableWastage(this)
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Report items set the title and repost the shared body to their page, while ids with no
     * branch only close the drawer. Returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_summary -> {
                supportActionBar?.title = getString(R.string.daily_sales_summary)
                webView.postUrl("${baseUrl}index", postData.toByteArray())
            }
            R.id.nav_realtime -> {
                supportActionBar?.title = getString(R.string.realtime_sales)
                webView.postUrl("${baseUrl}RealtimeReport", postData.toByteArray())
            }
            R.id.nav_comparison -> {
                supportActionBar?.title = getString(R.string.sales_comparison)
                webView.postUrl("${baseUrl}CompareReport", postData.toByteArray())
            }
            R.id.nav_wastage -> {
                supportActionBar?.title = getString(R.string.wastage_report)
                webView.postUrl("${baseUrl}WastageReport", postData.toByteArray())
            }
            R.id.nav_logout -> {
                val alertDialog = AlertDialog.Builder(this,R.style.CustomDialogWhiteBtnTextTheme).create()
                val dialogLayout = View.inflate(this, R.layout.dialog_alert,null)
                val tv_message = dialogLayout.findViewById<TextView>(R.id.tv_message)
                val tv_title = dialogLayout.findViewById<TextView>(R.id.tv_title)
                val btn_ok = dialogLayout.findViewById<Button>(R.id.btn_ok)
                val btn_cancel = dialogLayout.findViewById<Button>(R.id.btn_cancel)
                tv_title.text = getString(R.string.sign_out)
                tv_message.text = getString(R.string.sign_out_confirm)
                tv_message.visibility = View.VISIBLE
                btn_cancel.visibility = View.VISIBLE
                btn_cancel.onClick { alertDialog.dismiss() }
                btn_ok.onClick {
                    // The stored ids are overwritten with empty strings before login starts, and
                    // finish removes this screen so back cannot return to the reports.
                    SharePrefsManager.saveSessionId(this@MainActivity , "")
                    SharePrefsManager.saveEmployeeID(this@MainActivity , "")
                    alertDialog.dismiss()
                    startActivity<LoginActivity>()
                    finish()
                }
                alertDialog.setView(dialogLayout)
                alertDialog.show()
            }
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Both fields are assigned in initView and read by every navigation branch; a read before
     * initView runs throws UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String
    private lateinit var postData: String
}
