// Stand-in for Anko's Activity.startActivity<T>(vararg pairs): hands on to qf1.internalStartActivity.
package org.jetbrains.anko

import android.app.Activity
import unnamed.qf1

inline fun <reified T : Activity> Activity.startActivity(vararg params: Pair<String, Any?>) =
    qf1.internalStartActivity(this, T::class.java, params)
