/*
 * Compares microphone pitch readings against one of twelve fixed reference frequencies and shows a
 * verdict. A tap on a slot button stores that slot's reference and index, and updateUi highlights
 * the button and resets the readout. Once the record permission is granted, PitchDetector reports
 * each frequency to onFrequencyDetected. That method moves onto the main-thread scope, shows the
 * rounded value and, if a reference is set, classifies it with getTuningStatus. onDestroy releases
 * both the detector and the scope.
 */
package com.alteno.piano.fingertip.piano.activity

import android.Manifest
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.PermissionDialog
import unnamed.RxPermissions
import unnamed.PitchDetector
import unnamed.TextHelper
import kotlin.math.abs

class SepjlActivity : BaseActivity(), PitchDetector.PitchListener {

    /**
     * Assigned in initData and disposed in onDestroy, so any use before initData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var audioManager: PitchDetector
    /**
     * Reference in Hz for the chosen slot, or 0 before any tap. onFrequencyDetected skips
     * classification while it is 0, which also keeps getTuningStatus from dividing by zero.
     */
    private var currentStandardFreq = 0.0f
    /**
     * Slot index from 1 to 12, or 0 before any tap. updateUi compares each button with it, so at
     * most one button is selected.
     */
    private var selectNode = 0
    /**
     * The Main dispatcher lets launched blocks touch views. SupervisorJob keeps one failed block
     * from cancelling the scope for later callbacks.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // 调音状态
    enum class TuningStatus {
        TOO_LOW,    // 偏低
        IN_TUNE,    // 标准
        TOO_HIGH    // 偏高
    }

    override fun setContentLayout(): Int {
        return R.layout.hukiy_oqoikogef
    }

    /**
     * The listener is attached before requestAudioPermission runs, so detection never starts
     * without a receiver. updateUi runs first with selectNode 0, which sets the "000" readout and
     * the placeholder label.
     */
    override fun initData() {
        val contentContainer = findViewById<RelativeLayout>(R.id.xajaveuvuc_voyoly)
        fitStatusBar(contentContainer, true)

        findViewById<ImageView>(R.id.kaxampieblik_sineramo).setOnClickListener {
            onBackClicked(it)
        }

        // 初始化音频管理器
        audioManager = PitchDetector(this)
        audioManager.setListener(this)

        // 设置点击事件
        findViewById<TextView>(R.id.eeleidoxa).setOnClickListener {
            onTuneSlot1Clicked(it)
        }

        findViewById<TextView>(R.id.joyidamufib_nthirthauda).setOnClickListener {
            onTuneSlot2Clicked(it)
        }

        findViewById<TextView>(R.id.qunoxetisu_ukoizu).setOnClickListener {
            onTuneSlot3Clicked(it)
        }

        findViewById<TextView>(R.id.dioun_hevalaroa).setOnClickListener {
            onTuneSlot4Clicked(it)
        }

        findViewById<TextView>(R.id.efimigozochu).setOnClickListener {
            onTuneSlot5Clicked(it)
        }

        findViewById<TextView>(R.id.humpt_mepadaf).setOnClickListener {
            onTuneSlot6Clicked(it)
        }

        findViewById<TextView>(R.id.aizusnac_beuneru).setOnClickListener {
            onTuneSlot7Clicked(it)
        }

        findViewById<TextView>(R.id.guzixo).setOnClickListener {
            onTuneSlot8Clicked(it)
        }

        findViewById<TextView>(R.id.guskenairina_beungoam).setOnClickListener {
            onTuneSlot9Clicked(it)
        }

        findViewById<TextView>(R.id.lptuney).setOnClickListener {
            onTuneSlot10Clicked(it)
        }

        findViewById<TextView>(R.id.tolowubeqoqi_deleple).setOnClickListener {
            onTuneSlot11Clicked(it)
        }

        findViewById<TextView>(R.id.hidoduxotasu_jugodanavej).setOnClickListener {
            onTuneSlot12Clicked(it)
        }

        updateUi()
        requestAudioPermission()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * The dialog is dismissed on both outcomes. A denial leaves the permission message in the
     * readout, and no recording starts.
     */
    private fun onPermissionResult(permissionDialog: PermissionDialog, granted: Boolean) {
        permissionDialog.dismiss()
        if (granted) {
            startAudioRecording()
        } else {
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).setText("需要录音权限")
        }
    }

    // 调音按钮点击处理：设置标准频率和选中的格子
    private fun onTuneSlot1Clicked(view: View) {
        // Each slot handler sets the frequency and index before calling updateUi, because updateUi
        // reads both to build the label and the highlight.
        currentStandardFreq = 255f
        selectNode = 1
        updateUi()
    }

    private fun onTuneSlot2Clicked(view: View) {
        currentStandardFreq = 280f
        selectNode = 2
        updateUi()
    }

    private fun onTuneSlot3Clicked(view: View) {
        currentStandardFreq = 315f
        selectNode = 3
        updateUi()
    }

    private fun onTuneSlot4Clicked(view: View) {
        currentStandardFreq = 330f
        selectNode = 4
        updateUi()
    }

    private fun onTuneSlot5Clicked(view: View) {
        currentStandardFreq = 370f
        selectNode = 5
        updateUi()
    }

    private fun onTuneSlot6Clicked(view: View) {
        currentStandardFreq = 420f
        selectNode = 6
        updateUi()
    }

    private fun onTuneSlot7Clicked(view: View) {
        currentStandardFreq = 145f
        selectNode = 7
        updateUi()
    }

    private fun onTuneSlot8Clicked(view: View) {
        currentStandardFreq = 265f
        selectNode = 8
        updateUi()
    }

    private fun onTuneSlot9Clicked(view: View) {
        currentStandardFreq = 290f
        selectNode = 9
        updateUi()
    }

    private fun onTuneSlot10Clicked(view: View) {
        currentStandardFreq = 350f
        selectNode = 10
        updateUi()
    }

    private fun onTuneSlot11Clicked(view: View) {
        currentStandardFreq = 390f
        selectNode = 11
        updateUi()
    }

    private fun onTuneSlot12Clicked(view: View) {
        currentStandardFreq = 440f
        selectNode = 12
        updateUi()
    }

    private fun requestAudioPermission() {
        // The dialog is shown before the request and passed to the callback, so onPermissionResult
        // can close it whatever the answer.
        val permissionDialog = PermissionDialog(this, 4)
        permissionDialog.show()
        RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe {
            onPermissionResult(permissionDialog, it)
        }
    }

    private fun startAudioRecording() {
        // Recording starts only if the detector's own permission check also passes. Otherwise
        // nothing happens, and the readout keeps its current text.
        if (audioManager.hasRecordPermission()) audioManager.startRecording()
    }

    override fun onFrequencyDetected(frequency: Float) {
        Log.e(
            "GuitarActivity",
            "检测到频率: ${frequency}Hz, 标准频率: ${currentStandardFreq}Hz"
        )

        // Launching on the Main scope moves view updates onto the UI thread whatever thread
        // delivered the callback. Once onDestroy has cancelled the scope, new blocks no longer
        // run.
        activityScope.launch {
            // 显示检测到的频率 (整数形式)
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).text = frequency.toInt().toString()

            // Until a slot is chosen, only the raw value is shown and the status text stays empty.
            if (currentStandardFreq > 0) {
                val status = getTuningStatus(frequency, currentStandardFreq)
                updateTuningStatus(status)
                Log.e("GuitarActivity", "调音状态: $status")
            }
        }
    }

    override fun onError(error: String) {
        activityScope.launch {
            // Errors clear the readout and status but keep the selected slot, so the next valid
            // reading is checked against the same reference.
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).text = "000"
            findViewById<TextView>(R.id.bagina_cispuwuzoyim).text = ""
        }
    }

    private fun updateTuningStatus(status: TuningStatus) {
        val statusText = when (status) {
            TuningStatus.TOO_LOW -> "偏低"
            TuningStatus.IN_TUNE -> "标准"
            TuningStatus.TOO_HIGH -> "偏高"
        }

        val statusView = findViewById<TextView>(R.id.bagina_cispuwuzoyim)
        statusView.text = statusText
    }

    private fun updateUi() {
        // 高亮当前选中的按钮
        findViewById<TextView>(R.id.eeleidoxa).isSelected = selectNode == 1
        findViewById<TextView>(R.id.joyidamufib_nthirthauda).isSelected =
            selectNode == 2
        findViewById<TextView>(R.id.qunoxetisu_ukoizu).isSelected = selectNode == 3
        findViewById<TextView>(R.id.dioun_hevalaroa).isSelected = selectNode == 4
        findViewById<TextView>(R.id.efimigozochu).isSelected = selectNode == 5
        findViewById<TextView>(R.id.humpt_mepadaf).isSelected = selectNode == 6
        findViewById<TextView>(R.id.aizusnac_beuneru).isSelected = selectNode == 7
        findViewById<TextView>(R.id.guzixo).isSelected = selectNode == 8
        findViewById<TextView>(R.id.guskenairina_beungoam).isSelected =
            selectNode == 9
        findViewById<TextView>(R.id.lptuney).isSelected = selectNode == 10
        findViewById<TextView>(R.id.tolowubeqoqi_deleple).isSelected =
            selectNode == 11
        findViewById<TextView>(R.id.hidoduxotasu_jugodanavej).isSelected =
            selectNode == 12

        // 更新标准频率显示
        if (selectNode == 0) {
            // Reached only from the call in initData, because every slot handler sets selectNode
            // to a value from 1 to 12.
            currentStandardFreq = 0.0f
            findViewById<TextView>(R.id.bagina_cispuwuzoyim).text = ""
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).text = "000"
            findViewById<TextView>(R.id.maupal).text = "标准频率：D3：HZ"
        } else {
            // Switching slots wipes the old reading and status, so a verdict for the previous
            // reference never appears beside the new label.
            findViewById<TextView>(R.id.bagina_cispuwuzoyim).text = ""
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).text = "000"
            findViewById<TextView>(R.id.maupal).text = TextHelper.formatFrequency(
                label = TextHelper.createLabel("标准频率："),
                frequency = currentStandardFreq.toInt(),
                unit = "：HZ"
            )
        }
    }

    /**
     * 根据频率差和容错范围判断调音状态
     * @param targetFrequency 检测到的频率
     * @param standardFrequency 标准频率
     * @return TuningStatus 调音状态
     */
    private fun getTuningStatus(targetFrequency: Float, standardFrequency: Float): TuningStatus {
        // 按标准频率高低确定容错范围
        val tolerance = when {
            // The tolerance is an absolute band in hertz, not a percentage, and depends on the
            // reference. For example, 280 gets 3 and 330 gets 5.
            standardFrequency < 100.0f -> 2.0f   // 低频：小容错范围
            standardFrequency < 300.0f -> 3.0f   // 中频：中等容错范围
            else -> 5.0f                               // 高频：大容错范围
        }

        val frequencyDiff = targetFrequency - standardFrequency
        // The percentage is only logged; the verdict uses the raw hertz difference. For example,
        // 284 against 280 logs 1.4%.
        val percentDiff = abs(frequencyDiff) / standardFrequency * 100

        val percentText = String.format("%.1f", percentDiff)

        // 输出频率差日志
        Log.e(
            "GuitarActivity",
            "频率差: ${frequencyDiff}Hz (${percentText}%)",
        )

        // Both bounds count as in tune. With reference 280 and tolerance 3, readings from 277 to
        // 283 are in tune, 276.9 is low and 283.1 is high. With reference 330, 334 is still in
        // tune.
        return when {
            frequencyDiff < -tolerance -> TuningStatus.TOO_LOW
            frequencyDiff > tolerance -> TuningStatus.TOO_HIGH
            else -> TuningStatus.IN_TUNE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The detector is released, then cancelling the scope stops pending UI blocks from
        // touching this destroyed activity's views.
        audioManager.dispose()
        activityScope.cancel()
    }
}
