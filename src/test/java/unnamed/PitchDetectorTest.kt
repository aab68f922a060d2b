package unnamed

import android.app.Activity
import android.media.AudioRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class PitchDetectorTest {
    private val heard = LinkedBlockingQueue<String>()
    @Volatile private var loudness = 60.0

    private fun start(read: (ShortArray, Int, Int) -> Int) = PitchDetector(Robolectric.buildActivity(Activity::class.java).setup().get()).apply {
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, size: Int, blocking: Boolean) = read(a, off, size)
        } }
        setListener(object : PitchDetector.PitchListener {
            override fun onFrequencyDetected(frequency: Float) { heard.add("$frequency") }
            override fun onError(error: String) { heard.add(error) }
        })
        startRecording()
    }

    @Test
    fun nearSilenceGivesNoReadingAndAToneItsFundamentalWithin1Hz() {
        var n = 0
        val detector = start { a, off, size ->
            // The second harmonic is louder than the fundamental.
            for (i in off until off + size) a[i] = (loudness * (sin(2 * PI * 493.88 * n / 44100) + 1.5 * sin(4 * PI * 493.88 * n++ / 44100))).toInt().toShort()
            size
        }
        assertNull(heard.poll(300, MILLISECONDS))
        loudness = 4000.0
        assertEquals(493.88, heard.poll(5000, MILLISECONDS)!!.toDouble(), 1.0)
        detector.dispose()
    }

    @Test
    fun aFailedReadIsReportedAsAnError() {
        start { _, _, _ -> AudioRecord.ERROR_INVALID_OPERATION }
        assertEquals("读取音频失败: -3", heard.poll(5000, MILLISECONDS))
    }
}
