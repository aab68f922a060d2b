package com.alteno.piano.fingertip

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import com.alteno.piano.fingertip.piano.widget.PianoKeyboardView
import com.alteno.piano.fingertip.piano.widget.PianoWhiteKeysStrip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import java.io.ByteArrayOutputStream
import kotlin.math.log2
import kotlin.math.roundToInt

/** Piano mode at the host's default screen (mdpi): white keys 45 px wide; black keys 27 px wide on a boundary, 62% high. */
@RunWith(RobolectricTestRunner::class)
class PianoTest {
    private val tone = 26 * 2048
    private val pcm = ByteArrayOutputStream()
    private var tones = 0
    private val told = mutableListOf<String>()
    private lateinit var keys: PianoKeyboardView
    private lateinit var strip: PianoWhiteKeysStrip
    private var low = 0f

    @Before
    fun openPianoMode() {
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(pcm) { pcm.write(data) } }
        val main = AppRunner.start()
        AppRunner.tap(main, R.id.vesijesprec)
        val play = AppRunner.next(main)!!
        keys = play.findViewById(R.id.piano_keyboard)!!
        strip = play.findViewById(R.id.piano_strip)!!
        low = keys.height - 5f
        keys.setListener(object : PianoKeyboardView.Listener {
            override fun onKeyDown(isBlack: Boolean, index: Int) { told += (if (isBlack) "b" else "w") + index }
            override fun onKeyUp(isBlack: Boolean, index: Int) { told += "up" }
        })
    }

    /** Touches [v]; a touch that [sounds] waits for its whole tone, so tones never overlap. */
    private fun touch(v: View, action: Int, x: Float, y: Float, sounds: Boolean = false) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        if (sounds) tones++
        for (i in 0..300) if (synchronized(pcm) { pcm.size() } < tones * tone) Thread.sleep(10)
    }

    /** The key number of each tone written, from its pitch between its first and last zero crossing. */
    private fun heard(): List<Int> {
        Thread.sleep(50)
        val b = synchronized(pcm) { pcm.toByteArray() }
        return (0 until b.size / tone).map { t ->
            val at = mutableListOf<Int>()
            var sign = 0
            for (i in 0 until tone / 2) {
                val s = Integer.signum((b[t * tone + 2 * i].toInt() and 0xff) or (b[t * tone + 2 * i + 1].toInt() shl 8))
                if (s != 0 && sign != 0 && s != sign) at += i
                if (s != 0) sign = s
            }
            (49 + 12 * log2((at.size - 1) * 22050.0 / (at.last() - at.first()) / 440)).roundToInt()
        }
    }

    /** Keys drawn pressed, as w (white) or b (black) and the x of their centre. */
    private fun pressed() = mutableListOf<String>().also { out ->
        keys.draw(object : Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(r: RectF, p: Paint) { if (p.color == Color.LTGRAY) out += "w${r.centerX().toInt()}" }
            override fun drawBitmap(b: Bitmap, s: Rect?, r: RectF, p: Paint?) { if (p != null) out += "b${r.centerX().toInt()}" }
        })
    }

    @Test
    fun touchesPressAndSoundKeysAndTheFrameScrollsTheKeyboard() {
        assertTrue(keys.width > 0 && keys.height > 0)
        touch(keys, ACTION_DOWN, 22f, low, true)
        assertEquals(listOf("w22"), pressed())
        touch(keys, ACTION_UP, 22f, low)
        touch(keys, ACTION_DOWN, 45f, 5f, true)
        assertEquals(listOf("b45"), pressed())
        touch(keys, ACTION_MOVE, 50f, 5f)
        touch(keys, ACTION_MOVE, 67f, low, true)
        touch(keys, ACTION_MOVE, 70f, low)
        touch(keys, ACTION_MOVE, 112f, low, true)
        assertEquals(listOf("w112"), pressed())
        touch(keys, ACTION_UP, 112f, low)
        assertEquals(listOf<String>(), pressed())
        touch(strip, ACTION_DOWN, 0f, 5f)
        touch(strip, ACTION_MOVE, 100f, 5f)
        touch(strip, ACTION_UP, 100f, 5f)
        touch(keys, ACTION_DOWN, 22f, low, true)
        touch(keys, ACTION_UP, 22f, low)
        assertEquals(listOf(1, 2, 3, 4, 30), heard())
        assertEquals(listOf("w0", "up", "b0", "w1", "w2", "up", "w17", "up"), told)
    }

    @Test
    fun blackKeysHitOnlyAboveTheirBottomAndLeavingTheKeysClears() {
        val bottom = keys.height * 0.62f
        touch(keys, ACTION_DOWN, 40f, bottom - 2, true)
        touch(keys, ACTION_MOVE, 40f, bottom + 2, true)
        touch(keys, ACTION_MOVE, 95f, 5f, true)
        touch(keys, ACTION_MOVE, 95f, keys.height + 10f)
        assertEquals(listOf<String>(), pressed())
        touch(keys, ACTION_MOVE, 95f, 5f, true)
        touch(keys, ACTION_UP, 95f, 5f)
        assertEquals(listOf(2, 1, 4, 4), heard())
    }

    @Test
    fun theFrameStopsAtTheStripsEndsAndScrollsTheKeyboardToThem() {
        touch(strip, ACTION_DOWN, 160f, 5f)
        assertEquals(160 - strip.frameWidth / 2, strip.frameLeft, 0.01f)
        touch(strip, ACTION_MOVE, 2000f, 5f)
        assertEquals(strip.width - strip.frameWidth, strip.frameLeft, 0f)
        strip.setFrameKeysSpan(12)
        assertEquals(strip.keyWidth * 12, strip.frameWidth, 0f)
        assertEquals(strip.width - strip.frameWidth, strip.frameLeft, 0f)
        touch(strip, ACTION_UP, 2000f, 5f)
        touch(keys, ACTION_DOWN, keys.width - 2f, low, true)
        touch(keys, ACTION_MOVE, keys.width - 90f, 5f, true)
        touch(keys, ACTION_UP, keys.width - 90f, 5f)
        touch(strip, ACTION_DOWN, 160f, 5f)
        touch(strip, ACTION_MOVE, -2000f, 5f)
        assertEquals(0f, strip.frameLeft, 0f)
        touch(strip, ACTION_UP, -2000f, 5f)
        touch(keys, ACTION_DOWN, 2f, low, true)
        touch(keys, ACTION_UP, 2f, low)
        assertEquals(listOf(88, 86, 1), heard())
    }
}
