/*
 * Drives LoginActivity under Robolectric. The tests cover the language and fields restored from
 * preferences, input handling, a login of two calls against a MockWebServer, the refused and
 * unreachable cases, recreation, preference defaults and the CustomDialog cancel rule. Each login
 * test fills the four text fields and clicks the button through clickLogin. waitUntil then
 * alternates running the main looper with short sleeps, so replies from the mock server can arrive
 * and be handled on the main thread. Replies are queued in the order the activity asks for them:
 * user data first, then the session registration.
 */
package com.belretia.newreport

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.belretia.newreport.login.LoginActivity
import com.belretia.newreport.util.App
import com.belretia.newreport.util.CustomDialog
import com.belretia.newreport.util.SharePrefsManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Reading server.port starts it when needed, and tearDown shuts it down after every test.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * setup() takes the activity through create, start and resume, so its layout and initView are
     * in place before any view is touched.
     */
    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun field(activity: LoginActivity, id: Int) = activity.findViewById<TextInputEditText>(id)

    private fun clickLogin(activity: LoginActivity, url: String, company: String, account: String, password: String) {
        field(activity, R.id.url).setText(url)
        field(activity, R.id.company).setText(company)
        field(activity, R.id.account).setText(account)
        field(activity, R.id.password).setText(password)
        activity.findViewById<View>(R.id.btnLogin).performClick()
    }

    /**
     * Up to 200 rounds of 25 ms, about five seconds, before failing; the condition is tested after
     * each idle so work posted by a reply is seen.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    /**
     * Reads a text view from the newest dialog, which the callers first wait to be a CustomDialog.
     */
    private fun alertText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun startsFromTheManifestInTheSavedLanguage() {
        // Index 1 maps to Traditional Chinese in BaseLiveActivity, hence the Chinese hint expected
        // below.
        SharePrefsManager.saveLanguageIndex(app, 1)
        // Building from the launcher intent also checks that the manifest makes LoginActivity the
        // entry point and App the application class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertTrue(activity.application is App)
        assertEquals("伺服器位址", activity.findViewById<TextInputLayout>(R.id.til_url).hint)
    }

    @Test
    fun fillsTheFieldsAndLanguageFromPreferences() {
        // Written before start() so the activity finds them while it is being created.
        SharePrefsManager.saveUrl(app, "reports.example:8080")
        SharePrefsManager.saveCompanyName(app, "ACME")
        SharePrefsManager.saveLoginID(app, "amy")
        SharePrefsManager.saveLanguageIndex(app, 2)
        val activity = start()
        assertEquals("reports.example:8080", field(activity, R.id.url).text.toString())
        assertEquals("ACME", field(activity, R.id.company).text.toString())
        assertEquals("amy", field(activity, R.id.account).text.toString())
        assertEquals(2, activity.findViewById<Spinner>(R.id.spLanguage).selectedItemPosition)
    }

    @Test
    fun choosingALanguageSavesItAndRebuildsTheScreen() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        controller.get().findViewById<Spinner>(R.id.spLanguage).setSelection(1)
        // Idling lets the selection callback run and the language change take effect before the
        // index and hint are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, SharePrefsManager.getLanguageIndex(app))
        assertEquals("伺服器位址", controller.get().findViewById<TextInputLayout>(R.id.til_url).hint)
        controller.get().findViewById<Spinner>(R.id.spLanguage).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("服务器地址", controller.get().findViewById<TextInputLayout>(R.id.til_url).hint)
    }

    @Test
    fun anEmptyFieldSendsNothing() {
        val activity = start()
        // The empty password must stop the login, while the spaces in " AC ME " are still stripped
        // from the field, leaving ACME.
        clickLogin(activity, "localhost:${server.port}", " AC ME ", "amy", "")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ACME", field(activity, R.id.company).text.toString())
        // No request and no dialog: the empty field is rejected quietly, before any network call.
        assertEquals(0, server.requestCount)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aLoginWithBothCallsAcceptedSavesTheSessionAndOpensMain() {
        // SessionID comes back empty and S0125 is Y, so the activity must make its own session id,
        // and Y must become the wastage flag checked below.
        server.enqueue(MockResponse().setBody("""{"status":1,"data":[{"EmployeeID":"E7","EmployeeName":"Amy",""" +
            """"SessionID":"","StoreID":3,"StoreName":"North","S0125":"Y"}]}"""))
        // The second reply accepts SetSessionId with status 1.
        server.enqueue(MockResponse().setBody("""{"status":1,"data":1}"""))
        val activity = start()
        clickLogin(activity, "localhost:${server.port}", "ACME", "amy", "secret")

        // The started MainActivity shows that both calls have completed.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val login = server.takeRequest()
        assertEquals("/ACME/api/Login/GetLoginUserData", login.path)
        // The @Field values are form-encoded in the order the parameters are declared.
        assertEquals("Account=amy&Password=secret", login.body.readUtf8())
        val session = server.takeRequest()
        assertEquals("/ACME/api/Login/SetSessionId", session.path)

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        val sessionId = SharePrefsManager.getSessionId(app)
        // six or seven random digits, then today's yyMMdd
        assertTrue(sessionId, sessionId.matches(Regex("\\d{6,7}" + SimpleDateFormat("yyMMdd").format(Date()))))
        // The id sent to the server must be the same one saved locally.
        assertEquals("EmployeeId=E7&SessionId=$sessionId", session.body.readUtf8())
        assertEquals("E7", SharePrefsManager.getEmployeeID(app))
        assertEquals("Amy", SharePrefsManager.getEmployeeName(app))
        assertTrue(SharePrefsManager.getEnableWastage(app))
        assertEquals("ACME", SharePrefsManager.getCompanyName(app))
        assertEquals("amy", SharePrefsManager.getLoginID(app))
        assertEquals("localhost:${server.port}", SharePrefsManager.getUrl(app))
    }

    @Test
    fun aRefusedLoginShowsTheAlertAndStays() {
        // Status 0 with empty data is a refusal, so only this one reply is queued.
        server.enqueue(MockResponse().setBody("""{"status":0,"data":[]}"""))
        val activity = start()
        clickLogin(activity, "localhost:${server.port}", "ACME", "amy", "wrong")
        waitUntil { ShadowDialog.getLatestDialog() is CustomDialog }

        assertEquals("Login failed", alertText(R.id.tv_title))
        assertEquals(activity.getString(R.string.confirm_again), alertText(R.id.tv_message))
        // The first dialog shown, which came before the alert, must no longer be showing.
        assertFalse(ShadowDialog.getShownDialogs()[0].isShowing)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // The company is saved only after a successful login, so it stays at the empty default.
        assertEquals("", SharePrefsManager.getCompanyName(app))
    }

    @Test
    fun aFailedConnectionShowsTheAlertWithTheReason() {
        // Starting and then shutting down the server gives a port that nothing listens on, so the
        // connection fails.
        server.start()
        val port = server.port
        server.shutdown()
        val activity = start()
        clickLogin(activity, "localhost:$port", "ACME", "amy", "secret")
        waitUntil { ShadowDialog.getLatestDialog() is CustomDialog }

        assertEquals("Login failed", alertText(R.id.tv_title))
        // The alert must carry the failure text, which here names the port.
        assertTrue(alertText(R.id.tv_message), alertText(R.id.tv_message).contains("$port"))
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun typedFieldsSurviveARecreate() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        field(controller.get(), R.id.url).setText("host:1")
        field(controller.get(), R.id.password).setText("pw")
        // This destroys and rebuilds the activity, so both fields, the password included, must
        // come back through saved instance state.
        controller.recreate()
        assertEquals("host:1", field(controller.get(), R.id.url).text.toString())
        assertEquals("pw", field(controller.get(), R.id.password).text.toString())
    }

    @Test
    fun preferencesDefaultToUnsetValues() {
        // With nothing saved, the language index is -1 and the string values are empty.
        assertEquals(-1, SharePrefsManager.getLanguageIndex(app))
        assertEquals("", SharePrefsManager.getSessionId(app))
        assertEquals("", SharePrefsManager.getEmployeeID(app))
        assertEquals("", SharePrefsManager.getUrl(app))
        assertFalse(SharePrefsManager.getEnableWastage(app))
    }

    @Test
    fun onlyTheCheckedIconMakesTheAlertNonCancelable() {
        val activity = start()
        // With the ic_checked icon the dialog cannot be cancelled, and its empty message hides the
        // message view; with no icon it stays cancelable and shows its text.
        val checked = CustomDialog(activity, "Done", "", R.drawable.ic_checked).apply { show() }
        assertFalse(shadowOf(checked).isCancelable)
        assertEquals(View.GONE, checked.findViewById<View>(R.id.tv_message).visibility)
        val warning = CustomDialog(activity, "Oops", "why").apply { show() }
        assertTrue(shadowOf(warning).isCancelable)
        assertEquals("why", warning.findViewById<TextView>(R.id.tv_message).text.toString())
    }
}
