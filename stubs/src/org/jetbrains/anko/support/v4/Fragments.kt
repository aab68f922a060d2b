// Stand-in for Anko's androidx Fragment.startActivity<T>(vararg pairs): hands on to
// qf1.internalStartActivity with the fragment's activity.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import unnamed.qf1

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    qf1.internalStartActivity(requireActivity(), T::class.java, params)
