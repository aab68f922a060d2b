/*
 * Sets up piano mode. SoundManager.init runs first, then the keyboard attaches its sound pool.
 * While the strip's frame is dragged and when it is released, the strip's listener passes the
 * frame's progress to the keyboard. onDestroy releases the keyboard's sound pool before the
 * activity is torn down.
 */
package com.alteno.piano.fingertip.piano.activity

import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity
import com.alteno.piano.fingertip.piano.widget.PianoKeyboardView
import com.alteno.piano.fingertip.piano.widget.PianoWhiteKeysStrip
import unnamed.SoundManager

/** Piano mode: the key strip's frame scrolls the keyboard below it. */
class PianoPlayActivity : BaseActivity() {
    /**
     * Assigned in initData, which BaseActivity.onCreate calls, so onDestroy can rely on it.
     */
    private lateinit var keyboard: PianoKeyboardView

    override fun setContentLayout() = R.layout.piano_play

    override fun initData() {
        showTitleBar("钢琴模式")
        keyboard = findViewById(R.id.piano_keyboard)
        SoundManager.init()
        keyboard.attachSoundPool()
        findViewById<PianoWhiteKeysStrip>(R.id.piano_strip).setOnFloatFrameMoveListener(
            object : PianoWhiteKeysStrip.OnFloatFrameMoveListener {
                override fun onFrameMoving(left: Float, progress: Float, focusKeyIndex: Int) {
                    // Only progress is used; left and focusKeyIndex are ignored in both callbacks.
                    keyboard.setScrollProgress(progress)
                }

                override fun onFrameReleased(left: Float, progress: Float, focusKeyIndex: Int) {
                    keyboard.setScrollProgress(progress)
                }
            })
    }

    override fun onDestroy() {
        keyboard.releaseSoundPool()
        super.onDestroy()
    }
}
