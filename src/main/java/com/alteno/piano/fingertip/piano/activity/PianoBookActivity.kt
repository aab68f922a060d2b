/*
 * Shows eight fixed piano books in a list and opens a detail screen for whichever book is tapped.
 * setContentLayout supplies the layout, and initData wires the status bar, back button, list
 * adapter and a native ad.
 */
package com.alteno.piano.fingertip.piano.activity

import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity
import com.alteno.piano.fingertip.piano.adapter.PianoBookAdapter
import com.alteno.piano.fingertip.piano.bean.PianoBookBean

import kotlinx.android.synthetic.main.fupovanic_yowabu_nadendiyil.*

import org.jetbrains.anko.startActivity

import unnamed.loadInter
import unnamed.loadNative

class PianoBookActivity : BaseActivity() {
    private var adapter: PianoBookAdapter? = null
    /**
     * Ids 1 to 8 are what the detail screen later receives as "piano_book_id"; each id pairs with
     * one image resource.
     */
    private val books = mutableListOf(
        PianoBookBean(1, R.mipmap.dawho_rthen_zugomu),
        PianoBookBean(2, R.mipmap.nispruna_zeeayi_cajobas),
        PianoBookBean(3, R.mipmap.seeahiwo_rtoayonebu_wuseyoihita),
        PianoBookBean(4, R.mipmap.keruthravul_jestreyaft_tocunea),
        PianoBookBean(5, R.mipmap.afeclob_qisuteve),
        PianoBookBean(6, R.mipmap.xasafe_sujoaq_dazix),
        PianoBookBean(7, R.mipmap.stexihix_eixar),
        PianoBookBean(8, R.mipmap.oakuxumod_mizoo_gukestricat)
    )

    override fun setContentLayout(): Int {
        return R.layout.fupovanic_yowabu_nadendiyil
    }

    override fun initData() {
        fitStatusBar(xajaveuvuc_voyoly, true)
        // The back control simply closes this activity.
        kaxampieblik_sineramo.setOnClickListener { finish() }

        adapter = PianoBookAdapter()
        zazemptifo.adapter = adapter
        // The non-null assertion holds because adapter was assigned just above; it is the tapped
        // book item.
        adapter!!.setOnBookClickListener {
            // Open the chosen book once the interstitial ad step has finished
            loadInter {
                startActivity<PianoBookDetailActivity>("piano_book_id" to it.id)
            }
        }
        adapter!!.setNewData(books)

        // Fills the tougileik view with a native ad once the list is set up.
        loadNative(tougileik)
    }
}
