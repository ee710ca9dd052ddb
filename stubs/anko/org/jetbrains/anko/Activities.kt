// Stand-in for the Anko library, which the registry does not serve: only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Intent

inline fun <reified T : Activity> Activity.startActivity() = startActivity(Intent(this, T::class.java))
