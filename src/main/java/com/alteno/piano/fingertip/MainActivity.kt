/*
 * Builds the main screen from three tab fragments. Each fragment is added once and hidden, and
 * from then on is only shown or hidden, so it keeps its views and state while another tab is
 * visible. Tapping a tab's TextView calls showTab with that tab's index, which switches the
 * visible fragment and the tabs' selected state together.
 */
package com.alteno.piano.fingertip

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alteno.piano.fingertip.base.BaseActivity
import com.alteno.piano.fingertip.mine.MineFragment
import com.alteno.piano.fingertip.piano.AudioListFragment
import com.alteno.piano.fingertip.piano.PianoHomeFragment

/** The launcher: piano home, recordings and mine behind three tabs. */
class MainActivity : BaseActivity() {
    private val tabs = listOf(R.id.tab_piano, R.id.tab_records, R.id.tab_mine)
    /**
     * Must stay in the same order as tabs: index i of each list belongs to the same tab.
     */
    private val fragments = listOf<Fragment>(PianoHomeFragment(), AudioListFragment(), MineFragment())

    override fun setContentLayout() = R.layout.activity_main

    override fun initData() {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEach { transaction.add(R.id.main_content, it).hide(it) }
        // commitNow applies the adds synchronously, so the fragments are attached before
        // showTab(0) runs its own transaction.
        transaction.commitNow()
        tabs.forEachIndexed { index, id -> findViewById<TextView>(id).setOnClickListener { showTab(index) } }
        showTab(0)
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == index) transaction.show(fragment) else transaction.hide(fragment)
            // Only the chosen tab is selected, so the tab views' state always follows the visible
            // fragment.
            findViewById<TextView>(tabs[i]).isSelected = i == index
        }
        transaction.commitNow()
    }
}
