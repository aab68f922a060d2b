package com.alteno.piano.fingertip.piano.activity

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity

/** A page of basic music theory, held in the app's strings. */
class MusicTheoryActivity : BaseActivity() {
    override fun setContentLayout() = R.layout.music_theory

    override fun initData() {
        fitStatusBar(findViewById<RelativeLayout>(R.id.xajaveuvuc_voyoly), true)
        findViewById<ImageView>(R.id.kaxampieblik_sineramo).setOnClickListener { finish() }
        findViewById<TextView>(R.id.iteequxow_wuyonomiwi).text = "乐理知识"
    }
}
