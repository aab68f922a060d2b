package com.alteno.piano.fingertip

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.media.AudioRecord
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alteno.piano.fingertip.piano.activity.SepjlActivity
import com.alteno.piano.fingertip.piano.activity.YkllAndBsActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import unnamed.PermissionDialog
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class TunerTest {
    @Volatile private var hz = 0.0

    @Before
    fun microphone() {
        var n = 0
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, size: Int, blocking: Boolean): Int {
                if (hz < 0) return AudioRecord.ERROR
                for (i in off until off + size) a[i] = (8000 * sin(2 * PI * hz * n++ / 44100)).toInt().toShort()
                return size
            }
        } }
    }

    /** A failed read ends each recording thread the tuners left running. */
    @After
    fun stopRecording() {
        hz = -1.0
        Thread.getAllStackTraces().keys.filter { it.name == "PitchDetector" }.forEach { it.join(5000) }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun open(from: Activity, id: Int): Activity {
        AppRunner.tap(from, id)
        return AppRunner.next(from)!!
    }

    private fun deny(tuner: Activity) {
        val request = shadowOf(tuner).lastRequestedPermission
        assertArrayEquals(arrayOf(RECORD_AUDIO), request.requestedPermissions)
        tuner.onRequestPermissionsResult(request.requestCode, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_DENIED))
        AppRunner.idle()
        assertEquals("需要录音权限", tuner.text(R.id.aphitox_tchioupuviwi))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(tuner.application).grantPermissions(RECORD_AUDIO)
    }

    /** Picks a note, then feeds tones just outside and inside its tolerance on both sides. */
    private fun tune(tuner: Activity, pick: () -> View, standard: Int, tolerance: Int) {
        pick().performClick()
        AppRunner.idle()
        assertTrue(pick().isSelected)
        assertEquals("标准频率：$standard：HZ", tuner.text(R.id.maupal))
        fun seen() = tuner.text(R.id.aphitox_tchioupuviwi) + " " + tuner.text(R.id.bagina_cispuwuzoyim)
        for ((off, status) in listOf(-tolerance - .5 to "偏低", .5 - tolerance to "标准", tolerance - .5 to "标准", tolerance + .5 to "偏高")) {
            hz = standard + off
            val want = "${hz.toInt()} $status"
            repeat(500) { if (seen() != want) { AppRunner.idle(); Thread.sleep(10) } }
            assertEquals(want, seen())
        }
    }

    private fun Activity.row(i: Int) = { findViewById<RecyclerView>(R.id.imuqeqoweeha).findViewHolderForAdapterPosition(i)!!.itemView }

    @Test
    fun guitarJudgesTheChosenString() {
        val main = AppRunner.start()
        deny(open(main, R.id.kebuxa_ndeetijup))
        val guitar = open(main, R.id.kebuxa_ndeetijup)
        assertEquals(6, guitar.findViewById<RecyclerView>(R.id.imuqeqoweeha).adapter!!.itemCount)
        tune(guitar, guitar.row(1), 245, 3)
    }

    @Test
    fun ukuleleAndBassJudgeTheChosenString() {
        val more = open(AppRunner.start(), R.id.eautastage)
        deny(open(more, R.id.more_ukulele))
        val ukulele = open(more, R.id.more_ukulele)
        assertEquals("尤克里里", ukulele.text(R.id.iteequxow_wuyonomiwi))
        tune(ukulele, ukulele.row(3), 440, 5)
        val bass = open(more, R.id.more_bass)
        assertEquals("贝斯", bass.text(R.id.iteequxow_wuyonomiwi))
        tune(bass, bass.row(0), 82, 2)
        tune(bass, bass.row(1), 110, 3)
    }

    @Test
    fun twelveToneJudgesTheChosenSlot() {
        val more = open(AppRunner.start(), R.id.eautastage)
        deny(open(more, R.id.more_twelve_tone))
        val tuner = open(more, R.id.more_twelve_tone)
        tune(tuner, { tuner.findViewById<View>(R.id.aizusnac_beuneru) }, 145, 3)
    }

    @Test
    fun moreInstrumentsOpenTheOtherTuners() {
        val more = open(AppRunner.start(), R.id.eautastage)
        for ((id, screen, type) in listOf(Triple(R.id.more_ukulele, YkllAndBsActivity::class, 1), Triple(R.id.more_bass, YkllAndBsActivity::class, 2), Triple(R.id.more_twelve_tone, SepjlActivity::class, -1))) {
            AppRunner.tap(more, id)
            val intent = shadowOf(more).nextStartedActivity
            assertEquals(screen.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("type", -1))
        }
    }

    @Test
    fun permissionDialogNamesTheAppAndOpensItsSettings() {
        val guitar = open(AppRunner.start(), R.id.kebuxa_ndeetijup)
        val shown = ShadowDialog.getLatestDialog()
        assertEquals("无法使用麦克风权限", shown.text(R.id.iyearth))
        assertEquals("在【设置】>【应用程序】>【指尖钢琴】>【权限】>【麦克风】中启用麦克风权限", shown.text(R.id.rozozare_yobea))
        shown.findViewById<View>(R.id.brecea).performClick()
        val settings = shadowOf(guitar).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.alteno.piano.fingertip", settings.dataString)
        assertFalse(shown.isShowing)
        for ((type, what) in listOf(1 to "存储", 2 to "相机", 3 to "位置")) {
            val dialog = PermissionDialog(guitar, type).apply { show() }
            assertEquals("无法使用${what}权限", dialog.text(R.id.iyearth))
            assertTrue(dialog.text(R.id.rozozare_yobea).contains("【指尖钢琴】>【权限】>【$what】"))
            dialog.findViewById<View>(R.id.hogaq).performClick()
            assertFalse(dialog.isShowing)
        }
    }
}
