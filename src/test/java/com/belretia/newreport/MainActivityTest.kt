/*
 * Checks MainActivity under Robolectric, with a signed-in state written to preferences before each
 * test: server localhost:8090, company ACME, employee E7 named Amy, a session id and Traditional
 * Chinese. MainActivity loads report pages by posting a form to its WebView. The
 * PostRecordingWebView shadow therefore records every postUrl as a URL and body pair, and the
 * tests read these back through Shadow.extract. The tests cover the first page, each drawer item's
 * title and page, the sign-out confirmation and closing the drawer with Back.
 */
package com.belretia.newreport

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.belretia.newreport.login.LoginActivity
import com.belretia.newreport.util.SharePrefsManager
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** Robolectric's WebView shadow records loadUrl only; this one records postUrl too. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Kept in call order, so last() is the most recent page.
     */
    val posts = mutableListOf<Pair<String, String>>()

    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        // Kotlin's String(ByteArray) decodes the body as UTF-8.
        posts += url to String(postData)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class MainActivityTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        SharePrefsManager.saveUrl(app, "localhost:8090")
        SharePrefsManager.saveCompanyName(app, "ACME")
        SharePrefsManager.saveEmployeeID(app, "E7")
        SharePrefsManager.saveEmployeeName(app, "Amy")
        // 1234567 followed by the yyMMdd 261216, the form LoginActivity saves.
        SharePrefsManager.saveSessionId(app, "1234567261216")
        // Index 1 gives the Traditional Chinese titles and the zh-TW Language field expected
        // below.
        SharePrefsManager.saveLanguageIndex(app, 1)
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun posts(activity: MainActivity) =
        Shadow.extract<PostRecordingWebView>(activity.findViewById(R.id.webView)).posts

    private fun navigation(activity: MainActivity) = activity.findViewById<NavigationView>(R.id.nav_view)

    @Test
    fun postsTheSessionToTheRealtimeReportAndNamesTheEmployee() {
        val activity = start()
        // The first page is RealtimeReport, posted with the employee, session and language fields
        // as a form body.
        assertEquals(listOf("http://localhost:8090/ACME/Report/Home/RealtimeReport" to
                "EmployeeId=E7&SessionId=1234567261216&Language=zh-TW"), posts(activity))
        assertEquals("Amy", navigation(activity).getHeaderView(0).findViewById<TextView>(R.id.tvID).text.toString())
        assertEquals("即時銷售", activity.supportActionBar!!.title)
    }

    @Test
    fun eachDrawerItemSetsItsTitleAndPage() {
        val activity = start()
        // Without the saved flag the wastage item is hidden, yet selecting it directly still loads
        // its page; a new activity started after the flag is saved shows it.
        assertFalse(navigation(activity).menu.findItem(R.id.nav_wastage).isVisible)
        for ((id, title, page) in listOf(Triple(R.id.nav_summary, "每日銷售摘要", "index"),
                Triple(R.id.nav_realtime, "即時銷售", "RealtimeReport"),
                Triple(R.id.nav_comparison, "銷售比較", "CompareReport"),
                Triple(R.id.nav_wastage, "損耗報表", "WastageReport"))) {
            // Calls the listener directly instead of tapping the drawer, then checks the title and
            // the newest post.
            activity.onNavigationItemSelected(navigation(activity).menu.findItem(id))
            assertEquals(title, activity.supportActionBar!!.title)
            assertEquals("http://localhost:8090/ACME/Report/Home/$page", posts(activity).last().first)
        }
        SharePrefsManager.saveEnableWastage(app, true)
        assertTrue(navigation(start()).menu.findItem(R.id.nav_wastage).isVisible)
    }

    @Test
    fun signOutAsksFirstThenClearsTheSession() {
        val activity = start()
        activity.onNavigationItemSelected(navigation(activity).menu.findItem(R.id.nav_logout))
        // Cancel only closes the dialog; the session stays saved.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("1234567261216", SharePrefsManager.getSessionId(app))

        activity.onNavigationItemSelected(navigation(activity).menu.findItem(R.id.nav_logout))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_ok).performClick()
        // OK clears the session and employee id, opens LoginActivity and finishes this screen.
        assertEquals("", SharePrefsManager.getSessionId(app))
        assertEquals("", SharePrefsManager.getEmployeeID(app))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesAnOpenDrawer() {
        val activity = start()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        repeat(20) { // no frames are drawn here: advance the close animation as drawing would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }
}
