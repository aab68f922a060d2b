package com.alteno.piano.fingertip

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BooksTheoryTest {
    @Test
    fun tappingTheThirdBookShowsBookThree() {
        val main = AppRunner.start()
        AppRunner.tap(main, R.id.iduxazosagic_ovewuduf)
        val books = AppRunner.next(main)!!
        val grid = books.findViewById<RecyclerView>(R.id.zazemptifo)
        assertEquals(8, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val detail = AppRunner.next(books)!!
        assertEquals("曲谱 3", detail.findViewById<TextView>(R.id.iteequxow_wuyonomiwi).text.toString())
        val image = detail.findViewById<ImageView>(R.id.book_image).drawable
        assertEquals(R.mipmap.seeahiwo_rtoayonebu_wuseyoihita, shadowOf(image).createdFromResId)
        AppRunner.tap(detail, R.id.kaxampieblik_sineramo)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun musicTheoryShowsItsPage() {
        val main = AppRunner.start()
        AppRunner.tap(main, R.id.fubaweg)
        val theory = AppRunner.next(main)!!
        val text = theory.findViewById<TextView>(R.id.theory_content).text.toString()
        listOf("音名", "五线谱", "音程", "音阶").forEach { assertTrue(it, text.contains(it)) }
        AppRunner.tap(theory, R.id.kaxampieblik_sineramo)
        assertTrue(theory.isFinishing)
    }
}
