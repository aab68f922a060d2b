/*
 * Shows the title bar and a line with the installed package's versionName.
 */
package com.alteno.piano.fingertip.mine

import android.widget.TextView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity

/** The app's name and version. */
class AboutUsActivity : BaseActivity() {
    override fun setContentLayout() = R.layout.about_us

    override fun initData() {
        showTitleBar("关于我们")
        // Flags 0 asks for no extra package details.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.about_version).text = "版本 $version"
    }
}
