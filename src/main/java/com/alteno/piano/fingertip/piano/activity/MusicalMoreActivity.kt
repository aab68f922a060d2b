/*
 * Wires three buttons to other screens. Each start is passed as the callback to loadInter instead
 * of running directly.
 */
package com.alteno.piano.fingertip.piano.activity

import android.widget.TextView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity
import org.jetbrains.anko.startActivity
import unnamed.extClick
import unnamed.loadInter

/** More instruments: the ukulele, bass and twelve-tone tuners. */
class MusicalMoreActivity : BaseActivity() {
    override fun setContentLayout() = R.layout.musical_more

    override fun initData() {
        showTitleBar("更多乐器")
        findViewById<TextView>(R.id.more_ukulele).extClick {
            // The ukulele and bass buttons share YkllAndBsActivity; the type extra, 1 or 2, tells
            // it which instrument to show.
            loadInter { startActivity<YkllAndBsActivity>("type" to 1) }
        }
        findViewById<TextView>(R.id.more_bass).extClick {
            loadInter { startActivity<YkllAndBsActivity>("type" to 2) }
        }
        findViewById<TextView>(R.id.more_twelve_tone).extClick {
            // SepjlActivity is started with no extras.
            loadInter { startActivity<SepjlActivity>() }
        }
    }
}
