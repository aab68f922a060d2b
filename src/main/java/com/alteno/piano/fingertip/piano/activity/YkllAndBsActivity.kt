/*
 * Shows a tuner screen for one of two four-string instruments, chosen by the "type" intent extra.
 * Tapping a string sets a target frequency, and live pitch readings are judged against it.
 * initData builds the note list and adapter, then asks for the record-audio permission and starts
 * PitchDetector only once it is granted. PitchDetector reports back through onFrequencyDetected
 * and onError, which post view updates onto activityScope. currentStandardFreq is the shared
 * state: the update*UI methods write it on each selection, and the detection callback reads it and
 * skips judging while it is 0.
 */
package com.alteno.piano.fingertip.piano.activity

import android.Manifest
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity
import com.alteno.piano.fingertip.piano.adapter.GuitarAdapter
import com.alteno.piano.fingertip.piano.bean.GuitarNoteBean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlin.math.abs

import unnamed.PermissionDialog
import unnamed.PitchDetector
import unnamed.RxPermissions

class YkllAndBsActivity : BaseActivity(), PitchDetector.PitchListener {
    private var currentStandardFreq = 0f  // 当前选中音符的标准频率
    private var type=1//1尤克里里 2贝斯
    /**
     * Created in initData and released in onDestroy, so it must be initialised before the
     * permission callback or onDestroy touches it.
     */
    private lateinit var audioManager : PitchDetector
    // 协程作用域
    private val activityScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    // 音符数据
    private val ykllNotes =mutableListOf<GuitarNoteBean>(
        GuitarNoteBean(1,"G",false),
        GuitarNoteBean(2,"C",false),
        GuitarNoteBean(3,"E",false),
        GuitarNoteBean(4,"A",false)
    )
    /**
     * Same shape as ykllNotes; the ids 1 to 4 in each list are what the update*UI methods map to a
     * frequency and to one of the four images, and both lists start with nothing selected.
     */
    private val bsNotes =  mutableListOf<GuitarNoteBean>(
        GuitarNoteBean(1,"E",false),
        GuitarNoteBean(2,"A",false),
        GuitarNoteBean(3,"D",false),
        GuitarNoteBean(4,"G",false)
    )
    /**
     * Stays null when type is neither 1 nor 2, in which case no list is attached to the
     * RecyclerView.
     */
    private var adapter:GuitarAdapter?=null
    // 定义调音状态枚举
    enum class TuningStatus {
        TOO_LOW,    // 偏低
        IN_TUNE,    // 准确
        TOO_HIGH
    }


    override fun setContentLayout(): Int {
        return R.layout.keelab_womisw_febefekebou
    }




    override fun initData() {
        fitStatusBar(findViewById<RelativeLayout>(R.id.xajaveuvuc_voyoly),true)
        findViewById<ImageView>(R.id.kaxampieblik_sineramo).setOnClickListener { finish() }
        audioManager = PitchDetector(this@YkllAndBsActivity)
        audioManager.setListener(this)
        // Defaults to 1 when the extra is absent; any value other than 1 or 2 skips both branches,
        // so no images or list are set and currentStandardFreq stays 0, meaning readings are shown
        // but never judged.
        type=intent.getIntExtra("type",1)
        if( type==1){
            // Both branches reuse the same four ImageViews with different images, and
            // setYkllNoteVisible or setBsNoteVisible then shows the one that matches the selected
            // id.
            findViewById<ImageView>(R.id.dexut).setImageResource(R.mipmap.kaxovuriqe_haiwhicogad)
            findViewById<ImageView>(R.id.rteeawaca_dripief).setImageResource(R.mipmap.tabalejisoo_xexigi_ibiwiso)
            findViewById<ImageView>(R.id.ciyezoke_oclohaca).setImageResource(R.mipmap.ozoij_wadudaw)
            findViewById<ImageView>(R.id.sutehucizol_temotoca).setImageResource(R.mipmap.sempt_obeltolonu_swulir)
            findViewById<TextView>(R.id.iteequxow_wuyonomiwi).setText("尤克里里")
            adapter = GuitarAdapter().apply {
                findViewById<RecyclerView>(R.id.imuqeqoweeha).adapter=this
                // Selection is exclusive: every note is cleared, then the one with the tapped id
                // is marked, so at most one isSelected is true. The adapter property is read here
                // instead of this; a tap can only come after the apply block has returned and the
                // property has been assigned.
                setOnItemClick { item ->
                    ykllNotes.forEach { it.isSelected = false }
                    ykllNotes.find { it.id == item.id }?.isSelected = true
                    updateYkllUI()
                    adapter?.notifyDataSetChanged()
                }
                setNewData(ykllNotes)
                // Nothing is selected yet, so this takes the empty branch: all four images are
                // hidden and the target is reset to 0.
                updateYkllUI()
            }
        } else if(type==2){
            findViewById<ImageView>(R.id.dexut).setImageResource(R.mipmap.ozoij_wadudaw)
            findViewById<ImageView>(R.id.rteeawaca_dripief).setImageResource(R.mipmap.sempt_obeltolonu_swulir)
            findViewById<ImageView>(R.id.ciyezoke_oclohaca).setImageResource(R.mipmap.gololufenud_uvapay)
            findViewById<ImageView>(R.id.sutehucizol_temotoca).setImageResource(R.mipmap.kaxovuriqe_haiwhicogad)
            findViewById<TextView>(R.id.iteequxow_wuyonomiwi).setText("贝斯")
            adapter = GuitarAdapter().apply {
                findViewById<RecyclerView>(R.id.imuqeqoweeha).adapter=this
                setOnItemClick { item ->
                    bsNotes.forEach { it.isSelected = false }
                    bsNotes.find { it.id == item.id }?.isSelected = true
                    updateBsUI()
                    adapter?.notifyDataSetChanged()
                }
                setNewData(bsNotes)
                updateBsUI()
            }
        }





        // Runs for every type, including one that built no list.
        requestAudioPermission()
    }


    private fun updateYkllUI() {
        // Example: selecting id 4 sets the target to 440, shows the fourth image and labels it
        // "标准频率：440：HZ". An id outside 1 to 4 leaves freq at 0, which disables judging in
        // onFrequencyDetected.
        val selectedNote = ykllNotes.find { it.isSelected}
        if (selectedNote != null) {
            setYkllNoteVisible(selectedNote.id)
            var freq = 0f
            when (selectedNote.id) {
                1 -> {
                    freq = 390f
                }
                2 -> {
                    freq = 260f


                }
                3 -> {
                    freq = 325f
                }
                4 -> {
                    freq = 440f
                }

            }
            currentStandardFreq = freq
            // Clearing the status label and resetting the reading to "000" stops a verdict made
            // against the previous target from lingering after a new selection.
            findViewById<TextView>(R.id.bagina_cispuwuzoyim).setText("")
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).setText("000")
           findViewById<TextView>(R.id.maupal).setText("标准频率：${freq.toInt()}：HZ")


        }else{
            currentStandardFreq = 0f
            findViewById<TextView>(R.id.bagina_cispuwuzoyim).setText("")
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).setText("000")
            // With no selection, the label shows fixed text without a number.
            findViewById<TextView>(R.id.maupal).setText("标准频率：D3：HZ")
            setYkllNoteVisible(0)
        }

    }
    private fun updateBsUI() {
        // Mirrors updateYkllUI with the targets 82, 110, 145 and 195 for ids 1 to 4.
        val selectedNote = bsNotes.find { it.isSelected}
        if (selectedNote != null) {
            setBsNoteVisible(selectedNote.id)
            var freq = 0f
            when (selectedNote.id) {
                1 -> {
                    freq = 82f
                }
                2 -> {
                    freq = 110f


                }
                3 -> {
                    freq = 145f
                }
                4 -> {
                    freq = 195f
                }

            }
            currentStandardFreq = freq
            findViewById<TextView>(R.id.bagina_cispuwuzoyim).setText("")
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).setText("000")
            findViewById<TextView>(R.id.maupal).setText("标准频率：${freq.toInt()}：HZ")


        }  else{
            currentStandardFreq = 0f
            findViewById<TextView>(R.id.bagina_cispuwuzoyim).setText("")
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).setText("000")
            findViewById<TextView>(R.id.maupal).setText("标准频率：D3：HZ")
            setBsNoteVisible(0)
        }

    }

    private fun requestAudioPermission() {
        // The dialog is shown before the request and dismissed in the result callback whether or
        // not permission was granted.
        val permissionDialog = PermissionDialog(this@YkllAndBsActivity, 4)
        permissionDialog.show()

        RxPermissions(this@YkllAndBsActivity)
            .request(Manifest.permission.RECORD_AUDIO)
            .subscribe { granted ->
                permissionDialog.dismiss()
                // On denial, the reading field shows the permission message instead of a number.
                if (granted) startAudioRecording()
                else findViewById<TextView>(R.id.aphitox_tchioupuviwi).setText("需要录音权限")
            }
    }

    private fun startAudioRecording() {
        // Recording starts only if the detector also reports the permission as held at this point.
        if (audioManager.hasRecordPermission()) {
            audioManager.startRecording()
        }
    }

    /**
     * Tolerance is absolute Hz and widens with pitch: under 100 Hz allows ±2, under 300 Hz ±3,
     * otherwise ±5. For example, a 440 Hz target read as 446 gives diff 6 > 5, so TOO_HIGH, while
     * an 82 Hz bass target read as 85 is already TOO_HIGH. standardFreq must be above zero, because
     * percentDiff divides by it.
     */
    private fun getTuningStatus(detectedFreq: Float, standardFreq: Float): TuningStatus {
        val tolerance = when {
            standardFreq < 100 -> 2f     // 低频：±2Hz
            standardFreq < 300 -> 3f     // 中频：±3Hz
            else -> 5f                    // 高频：±5Hz
        }

        val diff = detectedFreq - standardFreq
        // percentDiff only feeds the log line; the verdict uses the absolute Hz difference.
        val percentDiff = abs(diff) / standardFreq * 100
        // String.format uses the default locale, so the decimal separator in the log can vary.
        val percentText = String.format("%.1f", percentDiff)
        Log.e("GuitarActivity", "频率差: ${diff}Hz (${percentText}%)")
        return when {
            // IN_TUNE includes the boundaries: a 110 Hz target read as 107 gives diff -3, which is
            // not below -3, so IN_TUNE; a reading of 106.9 gives TOO_LOW.
            diff < -tolerance -> TuningStatus.TOO_LOW
            diff > tolerance -> TuningStatus.TOO_HIGH
            else -> TuningStatus.IN_TUNE
        }

    }

    override fun onError(error: String) {
        // activityScope runs on Dispatchers.Main, so these view writes happen on the main thread
        // whichever thread calls the callback. Once onDestroy has cancelled the scope, launch no
        // longer runs the block.
        activityScope.launch {
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).setText("000")
            findViewById<TextView>(R.id.bagina_cispuwuzoyim).setText("")
        }
    }

    override fun onFrequencyDetected(frequency: Float) {
        Log.e(
            "GuitarActivity",
            "检测到频率: ${frequency}Hz, 标准频率: ${currentStandardFreq}Hz"
        )
        activityScope.launch {
            findViewById<TextView>(R.id.aphitox_tchioupuviwi).setText("${frequency.toInt()}")
            // currentStandardFreq is read when the coroutine runs, not when the frequency arrived.
            // A value of 0 means no note is selected, and skipping here also keeps getTuningStatus
            // from dividing by zero.
            if (currentStandardFreq > 0) {
                val status = getTuningStatus(frequency, currentStandardFreq)
                updateTuningStatus(status)
                Log.e("GuitarActivity", "调音状态: $status")
            }

        }
    }

    /**
     * Only writes the status label; onFrequencyDetected sets the numeric reading itself.
     */
    private fun updateTuningStatus(status: TuningStatus) {
        when (status) {
            TuningStatus.IN_TUNE -> {
                findViewById<TextView>(R.id.bagina_cispuwuzoyim).setText("标准")
            }
            TuningStatus.TOO_LOW -> {
                findViewById<TextView>(R.id.bagina_cispuwuzoyim).setText("偏低")
            }
            TuningStatus.TOO_HIGH -> {
                findViewById<TextView>(R.id.bagina_cispuwuzoyim).setText("偏高")
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the detector created in initData, then cancels activityScope so that view
        // updates still queued by the callbacks are dropped.
        audioManager.dispose()
        activityScope.cancel()
    }

    // 控制音符显示的方法
    private fun setYkllNoteVisible(noteId: Int) {
        // Exactly one image is VISIBLE for ids 1 to 4, and id 0, passed when nothing is selected,
        // hides all four.
        findViewById<ImageView>(R.id.dexut).setVisibility(if (noteId == 1) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.rteeawaca_dripief).setVisibility(if (noteId == 2) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.ciyezoke_oclohaca).setVisibility(if (noteId == 3) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.sutehucizol_temotoca).setVisibility(if (noteId == 4) View.VISIBLE else View.GONE)
    }
    // 控制音符显示的方法
    private fun setBsNoteVisible(noteId: Int) {
        // Same as setYkllNoteVisible; the difference between instruments lies only in which images
        // initData placed in these views.
        findViewById<ImageView>(R.id.dexut).setVisibility(if (noteId == 1) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.rteeawaca_dripief).setVisibility(if (noteId == 2) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.ciyezoke_oclohaca).setVisibility(if (noteId == 3) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.sutehucizol_temotoca).setVisibility(if (noteId == 4) View.VISIBLE else View.GONE)
    }

}
