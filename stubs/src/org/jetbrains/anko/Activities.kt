// Stand-in for Anko's Activity.startActivity<T>(vararg pairs): hands on to
// AnkoInternals.internalStartActivity.
package org.jetbrains.anko

import android.app.Activity
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Activity.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
