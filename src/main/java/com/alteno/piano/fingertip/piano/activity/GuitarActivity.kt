/*
 * Runs a string tuner screen: the user picks one of six strings, which sets a target frequency,
 * and each pitch reported by PitchDetector is shown and compared with it. The shared notes list
 * holds the selection, and currentStandardFreq carries the chosen target from updateUI to the
 * detector callbacks. initData must run first, since it creates the detector, wires the adapter
 * and requests the microphone permission that starts recording. Detector callbacks post their view
 * changes through activityScope, which onDestroy cancels after disposing the detector.
 */
package com.alteno.piano.fingertip.piano.activity

import android.Manifest
import android.util.Log
import android.view.View
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity
import com.alteno.piano.fingertip.piano.adapter.GuitarAdapter
import com.alteno.piano.fingertip.piano.bean.GuitarNoteBean
import kotlinx.android.synthetic.main.aziphitewhi_cuketa_ejoquneb.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.PermissionDialog
import unnamed.PitchDetector
import unnamed.RxPermissions
import unnamed.loadInter
import kotlin.math.abs

class GuitarActivity : BaseActivity(), PitchDetector.PitchListener {

    /**
     * Ids 1 to 6 match the when branches in updateUI and setNoteVisible. Nothing starts selected,
     * so the first updateUI takes the no-selection branch.
     */
    private val notes = mutableListOf(
        GuitarNoteBean(1, "E", false),
        GuitarNoteBean(2, "B", false),
        GuitarNoteBean(3, "G", false),
        GuitarNoteBean(4, "D", false),
        GuitarNoteBean(5, "A", false),
        GuitarNoteBean(6, "E", false)
    )
    private var adapter: GuitarAdapter? = null

    private lateinit var audioManager: PitchDetector

    // UI更新和状态管理
    private var currentStandardFreq = 0f
    /**
     * SupervisorJob keeps one failing UI coroutine from cancelling the scope for later callbacks.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun setContentLayout(): Int = R.layout.aziphitewhi_cuketa_ejoquneb

    override fun initData() {
        fitStatusBar(xajaveuvuc_voyoly, true)
        kaxampieblik_sineramo.setOnClickListener { this@GuitarActivity.onBackClicked() }

        // 初始化音频组件
        audioManager = PitchDetector(this)
        audioManager.setListener(this)

        adapter = GuitarAdapter()
        imuqeqoweeha.adapter = adapter

        // Clearing every flag before setting the clicked id keeps at most one note selected.
        adapter!!.setOnItemClick { item ->
            notes.forEach { it.isSelected = false }
            notes.firstOrNull { it.id == item.id }?.isSelected = true
            // The screen refresh and list redraw run only inside the lambda handed to loadInter,
            // so the new selection shows once that lambda is invoked.
            loadInter {
                updateUI()
                adapter?.notifyDataSetChanged()
            }
        }
        adapter!!.setNewData(notes)

        // 初始化UI
        updateUI()

        // 请求录音权限
        requestAudioPermission()
    }

    private fun requestAudioPermission() {
        val permissionDialog = PermissionDialog(this, 4)
        permissionDialog.show()

        // The dialog is dismissed on either result. A refusal leaves recording off and puts a
        // message in the frequency field.
        RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe { granted ->
                permissionDialog.dismiss()
                if (granted) {
                    startAudioRecording()
                } else {
                    aphitox_tchioupuviwi.text = "需要录音权限"
                }
            }
    }

    // ========== 音频回调方法 ==========
    override fun onFrequencyDetected(frequency: Float) {
        Log.e("GuitarActivity", "检测到频率: ${frequency}Hz, 标准频率: ${currentStandardFreq}Hz")
        // View writes go through activityScope on Dispatchers.Main, so they run on the main thread
        // whatever thread calls this.
        activityScope.launch {
            aphitox_tchioupuviwi.text = frequency.toInt().toString()
            // 如果有标准频率，计算调音状态
            if (currentStandardFreq > 0) {
                val status = getTuningStatus(frequency, currentStandardFreq)
                updateTuningStatus(status)
                Log.e("GuitarActivity", "调音状态: $status")
            }
        }
    }

    override fun onError(error: String) {
        activityScope.launch {
            aphitox_tchioupuviwi.text = "000"
            bagina_cispuwuzoyim.text = ""
        }
    }
    // ========== 调音判断 ==========
    enum class TuningStatus { TOO_LOW, IN_TUNE, TOO_HIGH }

    /**
     * For example, a target of 245 gives a tolerance of 3.0. A reading of 250 Hz is 5 above, so
     * TOO_HIGH, and 243 Hz is 2 below, so IN_TUNE. A difference of exactly plus or minus the
     * tolerance still counts as in tune.
     */
    private fun getTuningStatus(detectedFreq: Float, standardFreq: Float): TuningStatus {
        // 动态容忍度：标准频率越高，容忍度越大
        val tolerance = when {
            standardFreq < 100f -> 2.0f    // 低频
            standardFreq < 300f -> 3.0f    // 中频
            else -> 5.0f                    // 高频
        }

        val diff = detectedFreq - standardFreq

        // 计算百分比便于调试
        val percentDiff = abs(diff) / standardFreq * 100
        Log.e("GuitarActivity", "频率差: ${diff}Hz (${"%.1f".format(percentDiff)}%)")

        return when {
            diff < -tolerance -> TuningStatus.TOO_LOW
            diff > tolerance -> TuningStatus.TOO_HIGH
            else -> TuningStatus.IN_TUNE
        }
    }

    private fun updateTuningStatus(status: TuningStatus) {
        when (status) {
            TuningStatus.TOO_LOW -> {
                bagina_cispuwuzoyim.text = "偏低"
            }
            TuningStatus.IN_TUNE -> {
                bagina_cispuwuzoyim.text = "标准"
            }
            TuningStatus.TOO_HIGH -> {
                bagina_cispuwuzoyim.text = "偏高"
            }
        }
    }
    private fun onBackClicked() {
        finish()
    }

    private fun updateUI() {
        val selectedNote = notes.firstOrNull { it.isSelected }

        if (selectedNote != null) {
            setNoteVisible(selectedNote.id)
            // Any id outside 1 to 6 yields 0, which turns off status checks just as having no
            // selection does.
            val freq = when (selectedNote.id) {
                1 -> 325
                2 -> 245
                3 -> 190
                4 -> 210
                5 -> 220
                6 -> 180
                else -> 0
            }
            currentStandardFreq = freq.toFloat()
            // Changing the target clears the old reading and status, so values from the previous
            // string are not left on screen.
            bagina_cispuwuzoyim.text = ""
            aphitox_tchioupuviwi.text = "000"
            maupal.text = "标准频率：$freq：HZ"
        } else {
            currentStandardFreq = 0f
            bagina_cispuwuzoyim.text = ""
            aphitox_tchioupuviwi.text = "000"
            maupal.text = "标准频率：D3：HZ"
            setNoteVisible(0)
        }
    }


    // ========== 开始音频录制 ==========
    private fun startAudioRecording() {
        if (audioManager.hasRecordPermission()) {
            audioManager.startRecording()
       }
    }

    /**
     * Passing 0, as updateUI does when nothing is selected, hides all six markers.
     */
    private fun setNoteVisible(id: Int) {
        dexut.visibility = if (id == 1) View.VISIBLE else View.GONE
        rteeawaca_dripief.visibility = if (id == 2) View.VISIBLE else View.GONE
        ciyezoke_oclohaca.visibility = if (id == 3) View.VISIBLE else View.GONE
        sutehucizol_temotoca.visibility = if (id == 4) View.VISIBLE else View.GONE
        wieqijevabu.visibility = if (id == 5) View.VISIBLE else View.GONE
        auvulecizif.visibility = if (id == 6) View.VISIBLE else View.GONE
    }

    /**
     * The detector is disposed before the scope is cancelled. Cancelling drops queued UI updates
     * so they do not run against a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioManager.dispose()
        activityScope.cancel()
    }
}
