/*
 * Runs the login screen. Fields are filled from SharePrefsManager, and the login button checks
 * that URL, company, account and password all have text before a two-step exchange through
 * LoginViewModel. The first step, getLoginUser, fetches the user record and stores its employee
 * data. Only when it succeeds does setSessionId run, which builds a session ID, stores it and
 * sends it to the server. The progress dialog opened before the first call is closed by whichever
 * step ends the chain, and server or network errors show an alert. The entered company, account
 * and URL are saved and MainActivity is started only after the second step succeeds.
 */
package com.belretia.newreport.login

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.belretia.newreport.MainActivity
import com.belretia.newreport.R
import com.belretia.newreport.api.ApiResult
import com.belretia.newreport.api.RetrofitManager
import com.belretia.newreport.base.BaseLiveActivity
import com.belretia.newreport.util.SharePrefsManager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onItemSelectedListener
import org.jetbrains.anko.startActivity

class LoginActivity : BaseLiveActivity() {
    /**
     * Created on first access, which happens in getLoginUser; ViewModelProviders ties it to this
     * activity.
     */
    private val mViewModel: LoginViewModel by lazy { ViewModelProviders.of(this).get(LoginViewModel::class.java) }

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        // These preferences are written only in setSessionId after a full successful login, so the
        // fields show the last values that logged in.
        findViewById<TextInputEditText>(R.id.url).setText(SharePrefsManager.getUrl(this))
        findViewById<TextInputEditText>(R.id.company).setText(SharePrefsManager.getCompanyName(this))
        findViewById<TextInputEditText>(R.id.account).setText(SharePrefsManager.getLoginID(this))

        // The stored index is applied before the listener is attached, so after recreate() the
        // spinner opens on the chosen language.
        findViewById<Spinner>(R.id.spLanguage).setSelection(SharePrefsManager.getLanguageIndex(this))
        findViewById<Spinner>(R.id.spLanguage)?.onItemSelectedListener {
            // The index check stops a selection event that matches the stored language, such as
            // the one fired after the rebuild, from recreating the screen again.
            onItemSelected { _, _, position, _ ->
                // Switching language stores the choice and rebuilds the screen
                if (SharePrefsManager.getLanguageIndex(this@LoginActivity) != position) {
                    SharePrefsManager.saveLanguageIndex(this@LoginActivity, position)
                    updateLanguage(this@LoginActivity)
                    recreate()
                }
            }
        }

        findViewById<LinearLayout>(R.id.btnLogin).onClick {
            var fieldString=findViewById<TextInputEditText>(R.id.url).toString()
            var field=findViewById<TextInputEditText>(R.id.url)
            if (fieldString.contains(" ")){
                field.setText(field.text.toString().replace(" ",""))
            }
            fieldString=findViewById<TextInputEditText>(R.id.company).toString()
            field=findViewById<TextInputEditText>(R.id.company)
            if(fieldString.contains(" ")){
                field.setText(field.text.toString().replace(" ",""))
            }
            fieldString=findViewById<TextInputEditText>(R.id.account).toString()
            field=findViewById<TextInputEditText>(R.id.account)
            if(fieldString.contains(" ")){
                field.setText(field.text.toString().replace(" ",""))
            }
            fieldString=findViewById<TextInputEditText>(R.id.password).toString()
            field=findViewById<TextInputEditText>(R.id.password)
            if(fieldString.contains(" ")){
                field.setText(field.text.toString().replace(" ",""))
            }
            // Each empty field shakes on its own, so several can shake together; these blocks do
            // not end the click handler.
            if (findViewById<TextInputEditText>(R.id.url).text.isNullOrEmpty()) {
                YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(findViewById<TextInputLayout>(R.id.til_url))
            }

            if (findViewById<TextInputEditText>(R.id.company).text.isNullOrEmpty()) {
                YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(findViewById<TextInputLayout>(R.id.til_company))
            }

            if (findViewById<TextInputEditText>(R.id.account).text.isNullOrEmpty()) {
                YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(findViewById<TextInputLayout>(R.id.til_acc))
            }

            if (findViewById<TextInputEditText>(R.id.password).text.isNullOrEmpty()) {
                YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(findViewById<TextInputLayout>(R.id.til_psw))
            }

            // The request runs only when all four fields have text; if any is empty, the shakes
            // above are the only feedback.
            if (findViewById<TextInputEditText>(R.id.url).text.toString().isNotEmpty() &&
                findViewById<TextInputEditText>(R.id.company).text.toString().isNotEmpty() &&
                findViewById<TextInputEditText>(R.id.account).text.toString().isNotEmpty() &&
                findViewById<TextInputEditText>(R.id.password).text.toString().isNotEmpty()
            ) {
                showProgressDialog()
                // Called before getLoginUser so RetrofitManager has the entered URL and company
                // before the login request is made.
                RetrofitManager.resetUrl(findViewById<TextInputEditText>(R.id.url).text.toString(),findViewById<TextInputEditText>(R.id.company).text.toString())
                getLoginUser()
            }
        }
    }

    /*********************** API Start  *********************/
    private fun getLoginUser() {
        // Observes the LiveData returned for this account and password; a result may carry data,
        // serverError or networkError, and each non-null part is handled below.
        mViewModel.getLoginUserData(findViewById<TextInputEditText>(R.id.account).text.toString(), findViewById<TextInputEditText>(R.id.password).text.toString())
            .observe(this, Observer {
                it?.data?.apply {
                    // Only the first record of data is read. The progress dialog stays open here
                    // because setSessionId, called next, closes it.
                    SharePrefsManager.saveEmployeeID(this@LoginActivity, data[0].EmployeeID)
                    SharePrefsManager.saveEmployeeName(this@LoginActivity, data[0].EmployeeName)
                    // Stored as true only when S0125 is exactly "Y"; any other value, including
                    // null, stores false.
                    SharePrefsManager.saveEnableWastage(this@LoginActivity, data[0].S0125 == "Y")
                    setSessionId()
                }

                // A server error shows a fixed message asking the user to check again, while a
                // network error below shows the exception's own message.
                it?.serverError?.let {
                    dismissProgressDialog()
                    showAlertDialog(getString(R.string.login_failed), getString(R.string.confirm_again))
                }


                it?.networkError?.let {
                    dismissProgressDialog()
                    showAlertDialog(getString(R.string.login_failed), it.message.toString())
                }
            })
    }

    private fun setSessionId() {
        // The session ID is a random number of at least 100000, followed by the current date as a
        // two-digit year, month and day.
        val dateFormat = SimpleDateFormat("yyMMdd")
        val currentDate = dateFormat.format(Date())
        val sessionID = "${(SecureRandom().nextInt(999999) + 100000)}$currentDate"
        // Saved locally before the server call, so it stays stored even if that call reports an
        // error.
        SharePrefsManager.saveSessionId(this, sessionID)
        // Sends the employee ID that getLoginUser stored just before this call.
        mViewModel.setSessionId(SharePrefsManager.getEmployeeID(this), sessionID)
            .observe(this, Observer {
                it?.data?.apply {
                    dismissProgressDialog()
                    // The entered values are saved only here, after both requests succeed;
                    // initView reads them back the next time the screen opens.
                    SharePrefsManager.saveCompanyName(this@LoginActivity, findViewById<TextInputEditText>(R.id.company).text.toString())
                    SharePrefsManager.saveLoginID(this@LoginActivity, findViewById<TextInputEditText>(R.id.account).text.toString())
                    SharePrefsManager.saveUrl(this@LoginActivity, findViewById<TextInputEditText>(R.id.url).text.toString())
                    startActivity<MainActivity>()
                    // finish() takes the login screen off the back stack, so pressing back from
                    // MainActivity does not return here.
                    finish()
                }

                it?.serverError?.let {
                    dismissProgressDialog()
                    showAlertDialog(getString(R.string.login_failed), getString(R.string.confirm_again))
                }


                it?.networkError?.let {
                    dismissProgressDialog()
                    showAlertDialog(getString(R.string.login_failed), it.message.toString())
                }
            })
    }
/*********************** API End  *********************/

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reads the same four keys that onSaveInstanceState writes, so field text survives when
        // the activity is rebuilt, for example by the language switch.
        findViewById<TextInputEditText>(R.id.url).setText(savedInstanceState.getString("url"))
        findViewById<TextInputEditText>(R.id.company).setText(savedInstanceState.getString("company"))
        findViewById<TextInputEditText>(R.id.account).setText(savedInstanceState.getString("account"))
        findViewById<TextInputEditText>(R.id.password).setText(savedInstanceState.getString("password"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The field texts, password included, are put into the bundle before the superclass call,
        // under the keys read back in onRestoreInstanceState.
        outState.putString("url", findViewById<TextInputEditText>(R.id.url).text.toString())
        outState.putString("company", findViewById<TextInputEditText>(R.id.company).text.toString())
        outState.putString("account", findViewById<TextInputEditText>(R.id.account).text.toString())
        outState.putString("password", findViewById<TextInputEditText>(R.id.password).text.toString())
        super.onSaveInstanceState(outState)
    }
}
