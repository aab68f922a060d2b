package com.alteno.piano.fingertip

import com.alteno.piano.fingertip.mine.MineFragment
import com.alteno.piano.fingertip.piano.AudioListFragment
import com.alteno.piano.fingertip.piano.PianoHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun eachTabShowsItsPage() {
        val main = AppRunner.start()
        fun shown() = main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        assertEquals(listOf(PianoHomeFragment::class.java), shown())
        AppRunner.tap(main, R.id.tab_records)
        assertEquals(listOf(AudioListFragment::class.java), shown())
        AppRunner.tap(main, R.id.tab_mine)
        assertEquals(listOf(MineFragment::class.java), shown())
        AppRunner.tap(main, R.id.tab_piano)
        assertEquals(listOf(PianoHomeFragment::class.java), shown())
    }
}
