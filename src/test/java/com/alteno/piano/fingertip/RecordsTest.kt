package com.alteno.piano.fingertip

import android.app.Dialog
import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alteno.piano.fingertip.piano.bean.RecordBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import unnamed.RecordStore
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    private val dir = RuntimeEnvironment.getApplication().filesDir
    private val a = File(dir, "a.mp3").apply { writeText("a") }
    private val b = File(dir, "b.mp3").apply { writeText("b") }

    private fun openRecords(): RecyclerView {
        RecordStore.setList(listOf(RecordBean(a.path), RecordBean(b.path)))
        val main = AppRunner.start()
        AppRunner.tap(main, R.id.tab_records)
        return main.findViewById(R.id.tingitac_uhaququyu)
    }

    private fun tap(view: View) {
        view.performClick()
        AppRunner.idle()
    }

    private fun RecyclerView.tapRow(row: Int, id: Int): Dialog {
        tap(findViewHolderForAdapterPosition(row)!!.itemView.findViewById(id))
        return ShadowDialog.getLatestDialog()
    }

    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.record_name).text.toString()
    }

    @Test
    fun renameAndDeleteFromRecordsTab() {
        val list = openRecords()
        assertEquals(listOf("a.mp3", "b.mp3"), names(list))

        val rename = list.tapRow(0, R.id.record_rename)
        rename.findViewById<EditText>(R.id.nawonoh_baduzomori).setText("  ")
        tap(rename.findViewById(R.id.brecea))
        assertEquals("请输入修改的名称", ShadowToast.getTextOfLatestToast())
        assertTrue(rename.isShowing && a.exists())
        rename.findViewById<EditText>(R.id.nawonoh_baduzomori).setText("NAME")
        tap(rename.findViewById(R.id.brecea))
        val renamed = File(dir, "NAME.mp3")
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast())
        assertTrue(!rename.isShowing && !a.exists() && renamed.exists())
        assertEquals(listOf(renamed.path, b.path), RecordStore.getRecordList().map { it.path })
        assertEquals(listOf("NAME.mp3", "b.mp3"), names(list))
        val taken = list.tapRow(1, R.id.record_rename)
        taken.findViewById<EditText>(R.id.nawonoh_baduzomori).setText("NAME")
        tap(taken.findViewById(R.id.brecea))
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast())
        assertTrue(b.exists() && renamed.readText() == "a")

        tap(list.tapRow(1, R.id.record_delete).findViewById(R.id.dialog_confirm))
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(b.exists())
        assertEquals(listOf("NAME.mp3"), names(list))
        assertEquals(listOf(renamed.path), RecordStore.getRecordList().map { it.path })

        renamed.delete()
        tap(list.tapRow(0, R.id.record_delete).findViewById(R.id.dialog_confirm))
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), names(list) + RecordStore.getRecordList().map { it.path })
    }

    @Test
    fun rowTapPlaysSecondTapStopsRenameStops() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        listOf(a, b).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), MediaInfo(1000, 0)) }
        val list = openRecords()
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun states() = players.map { shadowOf(it).state }
        tap(row(0))
        tap(row(1))
        assertEquals(listOf(State.END, State.STARTED), states())
        tap(row(1))
        assertEquals(listOf(State.END, State.END), states())
        tap(row(0))
        assertEquals(State.STARTED, states()[2])
        list.tapRow(1, R.id.record_rename).run {
            findViewById<EditText>(R.id.nawonoh_baduzomori).setText("c")
            tap(findViewById(R.id.brecea))
        }
        assertEquals(State.END, states()[2])
    }

    @Test
    fun listReloadsOnResume() {
        RecordStore.setList(listOf(RecordBean(a.path)))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppRunner.tap(controller.get(), R.id.tab_records)
        val list = controller.get().findViewById<RecyclerView>(R.id.tingitac_uhaququyu)
        RecordStore.setList(listOf(RecordBean(b.path), RecordBean(a.path)))
        controller.pause().resume()
        AppRunner.idle()
        assertEquals(listOf("b.mp3", "a.mp3"), names(list))
    }
}
