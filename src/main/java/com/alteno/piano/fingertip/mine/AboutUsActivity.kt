package com.alteno.piano.fingertip.mine

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity

/** The app's name and version. */
class AboutUsActivity : BaseActivity() {
    override fun setContentLayout() = R.layout.about_us

    override fun initData() {
        fitStatusBar(findViewById<RelativeLayout>(R.id.xajaveuvuc_voyoly), true)
        findViewById<ImageView>(R.id.kaxampieblik_sineramo).setOnClickListener { finish() }
        findViewById<TextView>(R.id.iteequxow_wuyonomiwi).text = "关于我们"
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.about_version).text = "版本 $version"
    }
}
