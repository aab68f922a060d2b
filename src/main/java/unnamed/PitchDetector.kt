/*
 * Estimates the pitch of the microphone input. startRecording opens a 44.1 kHz mono 16-bit
 * AudioRecord and hands it to a daemon thread. That thread reads blocks of 4096 samples, skips
 * quiet ones by RMS and runs YIN on the rest. Each start makes a fresh AtomicBoolean shared only
 * with its own thread, so dispose stops that thread, and a later start uses a new flag the old
 * thread never sees. Once the thread starts, it owns the recorder and releases it itself.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.math.sqrt

class PitchDetector(private val activity: Activity) {

    /**
     * Readings arrive on the reading thread, but errors raised while starting arrive on the thread
     * that called startRecording.
     */
    interface PitchListener {
        fun onFrequencyDetected(frequency: Float)
        fun onError(error: String)
    }

    private var listener: PitchListener? = null

    /** Cleared by dispose, or by the reading thread when it stops on its own. */
    private var running: AtomicBoolean? = null

    fun setListener(l: PitchListener) {
        listener = l
    }

    fun hasRecordPermission(): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Opens the microphone and analyses it on its own thread. Readings and errors are delivered
     * on that thread, so listeners must switch to the main thread themselves.
     */
    fun startRecording() {
        // A second start while the thread runs does nothing; after dispose, or after the thread
        // stops on its own, the flag is false and a new recording can start.
        if (running?.get() == true) return
        // The buffer size is in bytes: 4096 16-bit samples need 8192, so the recorder holds at
        // least one full read, and maxOf also outweighs a negative error code from
        // getMinBufferSize.
        val minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, maxOf(minSize, BUFFER_SIZE * 2))
        } catch (e: Exception) {
            listener?.onError("录音初始化失败: ${e.message}")
            return
        }
        try {
            // The constructor can return a recorder that is not initialized, for example without
            // microphone permission, instead of throwing, hence this state check.
            check(record.state == AudioRecord.STATE_INITIALIZED) { "录音器未初始化" }
            record.startRecording()
            check(record.recordingState == AudioRecord.RECORDSTATE_RECORDING) { "录音未开始" }
        } catch (e: Exception) {
            // Released here, because no thread owns the recorder yet.
            record.release()
            listener?.onError("录音启动失败: ${e.message}")
            return
        }
        // The flag is stored before the thread starts, so a dispose called right after start
        // already reaches it.
        val flag = AtomicBoolean(true)
        running = flag
        // A daemon thread never keeps the process alive on its own.
        thread(name = "PitchDetector", isDaemon = true) { readLoop(record, flag) }
    }

    /**
     * Stops the reading thread; the thread itself stops and releases the recorder when it leaves
     * its loop, so a read in progress is never cut off by a release.
     */
    fun dispose() {
        // Only signals the thread, which notices once its current read returns, so stopping can
        // take up to one block (4096 / 44100 ≈ 93 ms).
        running?.set(false)
    }

    private fun readLoop(record: AudioRecord, active: AtomicBoolean) {
        val buffer = ShortArray(BUFFER_SIZE)
        try {
            while (active.get()) {
                // A blocking read that can return fewer than BUFFER_SIZE samples, so only the
                // first read samples are analysed.
                val read = record.read(buffer, 0, BUFFER_SIZE)
                if (read < 0) {
                    // The error is reported only while the detector is still meant to run.
                    if (active.get()) listener?.onError("读取音频失败: $read")
                    break
                }
                // Quiet blocks are skipped: an RMS of 0.01 is about 328 in raw sample units (0.01
                // × 32768).
                if (rms(buffer, read) < RMS_THRESHOLD) continue
                val frequency = detectPitch(buffer, read)
                // The flag is checked again so that no reading is delivered after dispose.
                if (frequency > 0 && active.get()) listener?.onFrequencyDetected(frequency)
            }
        } finally {
            // Clears the flag even when the loop ended on its own, so startRecording treats the
            // detector as stopped.
            active.set(false)
            try {
                // stop throws IllegalStateException when the recorder is not recording; ignoring
                // it lets release still run.
                record.stop()
            } catch (e: IllegalStateException) {
            }
            record.release()
        }
    }

    private fun rms(samples: ShortArray, count: Int): Double {
        // A zero-length read gives 0, which is under RMS_THRESHOLD, so that block is skipped.
        if (count <= 0) return 0.0
        var sum = 0.0
        for (i in 0 until count) {
            // Scales 16-bit samples into [-1, 1) before squaring.
            val s = samples[i] / 32768.0
            sum += s * s
        }
        return sqrt(sum / count)
    }

    /**
     * YIN: the difference function is normalised by its cumulative mean, the first dip under
     * the threshold gives the period, and a parabola through the raw differences around it
     * refines the lag below one sample. Returns -1 when no period is found.
     */
    private fun detectPitch(samples: ShortArray, count: Int): Float {
        // Longest lag tried: 44100 / 60 = 735 samples, or half the block if that is shorter; a
        // full 4096-sample block uses 735, for a lowest pitch of about 60 Hz.
        val tauMax = minOf(SAMPLE_RATE / MIN_FREQUENCY, count / 2)
        // Shortest lag: 44100 / 1200 = 36 by integer division, so the highest pitch found is about
        // 44100 / 36 = 1225 Hz.
        val tauMin = SAMPLE_RATE / MAX_FREQUENCY
        // Too few lags to search: for example, a read of 72 samples gives tauMax 36, which equals
        // tauMin.
        if (tauMax <= tauMin + 1) return -1f
        // Every lag compares the same number of samples; with tau up to tauMax + 1, j + tau
        // reaches at most count - 1.
        val window = count - tauMax - 1

        // Runs to tauMax + 1 so that the parabola below can read diff[best + 1] when best is
        // tauMax.
        val diff = DoubleArray(tauMax + 2)
        for (tau in 1..tauMax + 1) {
            var sum = 0.0
            for (j in 0 until window) {
                val d = (samples[j] - samples[j + tau]).toDouble()
                sum += d * d
            }
            diff[tau] = sum
        }

        val cmnd = DoubleArray(tauMax + 1)
        var runningSum = 0.0
        for (tau in 1..tauMax) {
            runningSum += diff[tau]
            // d'(tau) = d(tau) · tau / (d(1) + … + d(tau)); an all-zero prefix, from silence or a
            // constant signal, is set to 1, which never passes the threshold.
            cmnd[tau] = if (runningSum == 0.0) 1.0 else diff[tau] * tau / runningSum
        }

        // Scans up from tauMin for the first value under 0.15, then follows it downhill to the
        // local minimum, so the lag lands at the bottom of the dip, not on its edge.
        var best = -1
        var tau = tauMin
        while (tau <= tauMax) {
            if (cmnd[tau] < YIN_THRESHOLD) {
                while (tau + 1 <= tauMax && cmnd[tau + 1] < cmnd[tau]) tau++
                best = tau
                break
            }
            tau++
        }
        if (best < 0) return -1f

        // best is at least tauMin, 36, so best - 1 is always in range.
        val a = diff[best - 1]
        val b = diff[best]
        val c = diff[best + 1]
        val denominator = a - 2 * b + c
        // The vertex of the parabola through the three raw differences; a flat triple gives no
        // shift. For example, a = 4, b = 1, c = 2 gives a denominator of 4 and a shift of 0.5 · (4
        // − 2) / 4 = 0.25.
        val shift = if (denominator != 0.0) 0.5 * (a - c) / denominator else 0.0
        // For example, best 100 with shift 0.25 gives 44100 / 100.25 ≈ 439.9 Hz.
        return (SAMPLE_RATE / (best + shift)).toFloat()
    }

    private companion object {
        const val SAMPLE_RATE = 44100
        const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        /**
         * Samples per read and per analysis, about 93 ms of audio at 44.1 kHz.
         */
        const val BUFFER_SIZE = 4096
        const val MIN_FREQUENCY = 60
        const val MAX_FREQUENCY = 1200
        const val RMS_THRESHOLD = 0.01
        /**
         * A lower threshold on the normalised difference gives fewer but more certain detections.
         */
        const val YIN_THRESHOLD = 0.15
    }
}
