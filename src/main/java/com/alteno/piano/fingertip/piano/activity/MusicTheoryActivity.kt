/*
 * Shows a static layout whose only setup is the common title bar; all of its content comes from
 * the layout.
 */
package com.alteno.piano.fingertip.piano.activity

import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity

/** A page of basic music theory, held in the app's strings. */
class MusicTheoryActivity : BaseActivity() {
    override fun setContentLayout() = R.layout.music_theory

    override fun initData() {
        showTitleBar("乐理知识")
    }
}
