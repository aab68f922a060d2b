/*
 * Shows one image, chosen by the piano_book_id extra, under a title built from that id.
 */
package com.alteno.piano.fingertip.piano.activity

import android.widget.ImageView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity

/** Shows the book whose id (1 to 8) comes as the "piano_book_id" extra. */
class PianoBookDetailActivity : BaseActivity() {
    /**
     * Position i holds book i + 1, so this order must match the ids that callers pass.
     */
    private val images = intArrayOf(
        R.mipmap.dawho_rthen_zugomu, R.mipmap.nispruna_zeeayi_cajobas, R.mipmap.seeahiwo_rtoayonebu_wuseyoihita,
        R.mipmap.keruthravul_jestreyaft_tocunea, R.mipmap.afeclob_qisuteve, R.mipmap.xasafe_sujoaq_dazix,
        R.mipmap.stexihix_eixar, R.mipmap.oakuxumod_mizoo_gukestricat
    )

    override fun setContentLayout() = R.layout.piano_book_detail

    override fun initData() {
        // Defaults to 1 when the extra is missing; an id outside 1 to 8 throws
        // ArrayIndexOutOfBoundsException at images[id - 1].
        val id = intent.getIntExtra("piano_book_id", 1)
        showTitleBar("曲谱 $id")
        findViewById<ImageView>(R.id.book_image).setImageResource(images[id - 1])
    }
}
