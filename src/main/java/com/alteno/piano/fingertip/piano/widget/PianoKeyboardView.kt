/*
 * Draws a horizontally scrollable 52-white-key piano on a Canvas, with black keys drawn as a
 * scaled bitmap over the gaps, and turns single-finger touches into key presses. Each press
 * updates a pressed-state set, notifies the Listener and plays a sample through SoundManager. Key
 * rectangles are cached in screen coordinates by updateRects, and both drawing and hit testing
 * read that cache. It must therefore be rebuilt after every size or scroll change. Down and move
 * events slide from the last pressed key to the new one, while up or cancel clears all pressed
 * state.
 */
package com.alteno.piano.fingertip.piano.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.alteno.piano.fingertip.R
import unnamed.SoundManager
import kotlin.math.max

class PianoKeyboardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Callback for key presses; index is a 0-based white or black key index, and onKeyUp defaults
     * to doing nothing, so implementers only need onKeyDown.
     */
    interface Listener {
        fun onKeyDown(isBlack: Boolean, index: Int)
        fun onKeyUp(isBlack: Boolean, index: Int) {}
    }

    /* ---------- 布局参数 ---------- */
    private val whiteKeyCount = 52
    private val whiteKeyWidthDp = 45f
    /**
     * Recomputed from display metrics on each read, so the width follows the current density
     * without caching.
     */
    private val whiteKeyWidthPx: Float get() = dp(whiteKeyWidthDp)
    private val blackWidthRatio = 0.60f
    private val blackHeightRatio = 0.62f

    /**
     * Total keyboard width, e.g. 52 × 45dp = 2340dp, which usually exceeds the view and makes
     * scrolling necessary.
     */
    private val contentWidth: Float get() = whiteKeyCount * whiteKeyWidthPx

    /* ---------- 滚动 ---------- */
    private var scrollXFloat = 0f
    private val viewportWidth: Float get() = width.toFloat()
    /**
     * Zero when the view is at least as wide as the keyboard, which pins the scroll offset at 0.
     */
    private val maxScrollX: Float get() = max(0f, contentWidth - viewportWidth)

    /* ---------- 画笔 & 外部资源 ---------- */
    private val whiteFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val whitePressedFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val linePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = dp(0.75f) }

    /**
     * Half alpha draws the pressed black-key bitmap partly transparent, which is the only pressed
     * cue for black keys.
     */
    private val blackPressedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { alpha = 128 }
    private val noteTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = dp(13f)
        textAlign = Paint.Align.CENTER
    }

    /**
     * Keyed by white-key index; every index from 0 to 51 has a label, and onDraw skips any index
     * without one.
     */
    private val noteLabels: Map<Int, String> = mapOf(
        0 to "A2", 1 to "B2",  // 低3八度
        2 to "C1", 3 to "D1", 4 to "E1", 5 to "F1", 6 to "G1", 7 to "A1",
        8 to "B1",  // 低2八度
        9 to "C", 10 to "D", 11 to "E", 12 to "F", 13 to "G", 14 to "A", 15 to "B",  // 低1八度
        16 to "c", 17 to "d", 18 to "e", 19 to "f", 20 to "g", 21 to "a", 22 to "b",  // 基准八度
        23 to "c'", 24 to "d'", 25 to "e'", 26 to "f'", 27 to "g'", 28 to "a'", 29 to "b'",  // 高1八度
        30 to "c²", 31 to "d²", 32 to "e²", 33 to "f²", 34 to "g²", 35 to "a²", 36 to "b²",  // 高2八度
        37 to "c³", 38 to "d³", 39 to "e³", 40 to "f³", 41 to "g³", 42 to "a³", 43 to "b³",  // 高3八度
        44 to "c⁴", 45 to "d⁴", 46 to "e⁴", 47 to "f⁴", 48 to "g⁴", 49 to "a⁴", 50 to "b⁴",  // 高4八度
        51 to "c⁵"  // 尾部白键
    )

    /**
     * Decoded once at construction and scaled into every black-key rectangle when drawn.
     */
    private val blackKeyBitmap: Bitmap =
        BitmapFactory.decodeResource(resources, R.mipmap.ponulerkuke_lezierata)

    /* ---------- 点击矩形 & 多点触控 ---------- */
    private val whiteRects = ArrayList<RectF>(whiteKeyCount)
    /**
     * Pairs the 0-based black index, counted only where a sharp exists, with its rectangle.
     */
    private val blackRects = ArrayList<Pair<Int, RectF>>()

    // 按下状态（全部从 0 开始）
    private val pressedKeys = HashSet<Int>() // 白键索引
    private val pressedBlackKeys = HashSet<Int>() // 黑键索引

    // 滑动事件
    private var lastPressedKey = -1 // 上一个按下的白键
    private var lastPressedBlackKey = -1 // 上一个按下的黑键
    /**
     * Key i spans i·width − scroll to (i+1)·width − scroll at full height; black keys are centred
     * on the boundary after white key w and cover the top 62% of the height. The loop stops before
     * the last white key, so 36 black keys are produced, matching the black sound table.
     */
    private fun updateRects() {
        whiteRects.clear(); blackRects.clear()
        for (i in 0 until whiteKeyCount) {
            val l = i * whiteKeyWidthPx - scrollXFloat
            val r = l + whiteKeyWidthPx
            whiteRects += RectF(l, 0f, r, height.toFloat())
        }
        val bw = whiteKeyWidthPx * blackWidthRatio
        val bh = height * blackHeightRatio
        var b = 0
        for (w in 0 until whiteKeyCount - 1) {
            if (hasSharpAfterWhite(w)) {
                val cx = (w + 1) * whiteKeyWidthPx - scrollXFloat
                blackRects += b++ to RectF(cx - bw / 2f, 0f, cx + bw / 2f, bh)
            }
        }
    }

    // 触摸
    private fun handleKeyPress(x: Float, y: Float) {
        val b = hitBlack(x, y)
        if (b != -1) { // ← 命中黑键
            if (b != lastPressedBlackKey) { // 只处理“新”黑键
                // 清掉旧白键
                lastPressedKey.takeIf { it != -1 }?.let { pressedKeys.remove(it) }
                // 清掉旧黑键
                lastPressedBlackKey.takeIf { it != -1 }?.let { pressedBlackKeys.remove(it) }
                pressBlack(b)
                lastPressedBlackKey = b
                lastPressedKey = -1
            }
            return
        }
        val w = hitWhite(x, y)
        if (w != -1) {
            if (w != lastPressedKey) {
                lastPressedKey.takeIf { it != -1 }?.let { pressedKeys.remove(it) }
                lastPressedBlackKey.takeIf { it != -1 }?.let { pressedBlackKeys.remove(it) }
                pressWhite(w)
                lastPressedKey = w
                lastPressedBlackKey = -1
            }
        } else if (lastPressedKey != -1 || lastPressedBlackKey != -1) {
            pressedKeys.clear(); pressedBlackKeys.clear()
            lastPressedKey = -1; lastPressedBlackKey = -1
            invalidate()
        }
    }

    // === 模拟真实键盘 ===
    // 白键索引0对应A，按 A B C D E F G 循环；B、E 后面没有黑键

    private fun hasSharpAfterWhite(w: Int) = when (w % 7) {
        0 -> true // A后有A#
        2 -> true // C后有C#
        3 -> true // D后有D#
        5 -> true // F后有F#
        6 -> true // G后有G#
        else -> false // B、E后无升号
    }

    /**
     * Order matters: fills first, then separator lines, black keys over the white keys, and labels
     * last.
     */
    override fun onDraw(cv: Canvas) {
        super.onDraw(cv)

        // 白键
        for (i in 0 until whiteKeyCount) {
            whiteRects.getOrNull(i)?.let {
                cv.drawRect(it, if (pressedKeys.contains(i)) whitePressedFill else whiteFill)
            }
        }
        // 白键分隔线
        for (i in 0..whiteKeyCount) {
            val x = i * whiteKeyWidthPx - scrollXFloat
            cv.drawLine(x, 0f, x, height.toFloat(), linePaint)
        }
        // 黑键
        val src = Rect(0, 0, blackKeyBitmap.width, blackKeyBitmap.height)
        blackRects.forEach { (index, rect) ->
            if (pressedBlackKeys.contains(index)) {
                cv.save()
                cv.drawBitmap(blackKeyBitmap, src, rect, blackPressedPaint)
                cv.restore()
            } else {
                cv.drawBitmap(blackKeyBitmap, src, rect, null)
            }
        }
        // 音名
        for (i in 0 until whiteKeyCount) {
            noteLabels[i]?.let {
                whiteRects.getOrNull(i)?.let { r ->
                    val bx = r.centerX()
                    // Baseline sits 10dp above the key bottom, raised by the descent so low glyph
                    // parts stay inside the key.
                    val by = r.bottom - dp(10f) - noteTextPaint.descent()
                    cv.drawText(it, bx, by, noteTextPaint)
                }
            }
        }
    }

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        super.onMeasure(wSpec, hSpec)
    }

    /**
     * A new width changes maxScrollX, so the offset is clamped before the rectangles are rebuilt
     * for the new size.
     */
    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        scrollXFloat = scrollXFloat.coerceIn(0f, maxScrollX)
        updateRects()
    }

    /**
     * Only the primary pointer's coordinates are used. Returning true for down is what lets the
     * view keep receiving move and up events.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x
        val y = ev.y

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handleKeyPress(x, y)
            }

            MotionEvent.ACTION_MOVE -> {
                handleKeyPress(x, y)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 释放所有按键
                pressedKeys.clear()
                pressedBlackKeys.clear()
                lastPressedKey = -1
                lastPressedBlackKey = -1
                invalidate()
                // Index −1 signals that every key was released at once.
                listener?.onKeyUp(false, -1)
            }

            else -> {
                return super.onTouchEvent(ev)
            }
        }
        return true
    }

    /**
     * The position in whiteRects equals the white key index; the scan returns −1 when x or y is
     * outside every key.
     */
    private fun hitWhite(x: Float, y: Float): Int {
        for (i in whiteRects.indices) {
            if (whiteRects[i].contains(x, y)) return i
        }
        return -1
    }

    /**
     * Returns the stored black index rather than the list position; in practice the two are equal
     * because indices are assigned in order.
     */
    private fun hitBlack(x: Float, y: Float): Int {
        // 黑键不需要Z-order处理，因为在正常的钢琴布局中不会重叠
        for ((i, rf) in blackRects) {
            if (rf.contains(x, y)) {
                return i
            }
        }
        return -1
    }


    private var listener: Listener? = null
    fun setListener(l: Listener?) {
        listener = l
    }
    // ---------- 滚动条 ----------
    private var draggingThumb = false
    private var lastX = 0f

    // ---------- 工具 ----------
    private fun dp(v: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics)

    // ---------- SoundPool 相关 ----------

    fun releaseSoundPool() {
    }

    /**
     * 输出 SoundManager 状态
     */
    fun attachSoundPool(maxStreams: Int = 6) {
        Log.d("PianoKeyboardView", "SoundManager 状态: ${SoundManager.isReady()}")

    }

    /**
     * Maps a white index to a 1..88 sample position, e.g. white 7 → 13; any index past the table
     * falls back to 88.
     */
    private fun getWhiteKeySoundIndex(whiteIndex: Int): Int {
        // SoundPool版本：使用索引1-88 (对应88键钢琴)
        val soundIndices = intArrayOf(
            1, 3, 4, 6, 8, 9, 11,     // 白键0-6: A2 B2 C1 D1 E1 F1 G1
            13, 15, 16, 18, 20, 21, 23, // 白键7-13: A1 B1 C D E F G
            25, 27, 28, 30, 32, 33, 35, // 白键14-20: A B c d e f g
            37, 39, 40, 42, 44, 45, 47, // 白键21-27: a b c' d' e' f' g'
            49, 51, 52, 54, 56, 57, 59, // 白键28-34: a' b' c² d² e² f² g²
            61, 63, 64, 66, 68, 69, 71, // 白键35-41: a² b² c³ d³ e³ f³ g³
            73, 75, 76, 78, 80, 81, 83, // 白键42-48: a³ b³ c⁴ d⁴ e⁴ f⁴ g⁴
            85, 87, 88  // 白键49-51: a⁴ b⁴ c⁵
        )
        return if (whiteIndex < soundIndices.size) soundIndices[whiteIndex] else 88
    }

    /**
     * Maps a black index to a sample position, e.g. black 0 → 2; any index past the 36 entries
     * falls back to 86.
     */
    private fun getBlackKeySoundIndex(blackIndex: Int): Int {
        // SoundPool版本：使用索引1-88 (对应88键钢琴)
        val soundIndices = intArrayOf(
            2, 5, 7,
            10, 12, 14,
            17, 19, 22,
            24, 26, 29,
            31, 34, 36,
            38, 41, 43,
            46, 48, 50,
            53, 55,
            58, 60, 62,
            65, 67, 70,
            72, 74, 77,
            79, 82, 84, 86
        )
        return if (blackIndex < soundIndices.size) soundIndices[blackIndex] else 86
    }

    /**
     * 播放白键音频
     */
    private fun pressWhite(w: Int) {
        // State and redraw come before the listener call and the sound, so the listener sees the
        // key already marked pressed.
        pressedKeys.add(w); invalidate()
        listener?.onKeyDown(false, w)
        val soundIndex = getWhiteKeySoundIndex(w)

        if (soundIndex <= 88) {
            Log.d("PianoKeyboardView", "Playing white key $w, soundIndex=$soundIndex")
            SoundManager.playSound(soundIndex)
        }
    }

    /**
     * 播放黑键音频
     */
    private fun pressBlack(b: Int) {
        // Same sequence as pressWhite, but the listener receives isBlack = true.
        pressedBlackKeys.add(b); invalidate()
        listener?.onKeyDown(true, b)
        val soundIndex = getBlackKeySoundIndex(b)

        if (soundIndex <= 88) { // SoundPool版本音频索引范围
            Log.d("PianoKeyboardView", "Playing black key $b, soundIndex=$soundIndex")
            SoundManager.playSound(soundIndex)
        }
    }

    /**
     * Maps a 0..1 fraction onto the scroll range. Example: content 2340px and view 1000px give a
     * maximum of 1340, so p = 0.5 sets the offset to 670. Rects are rebuilt so hit tests follow
     * the new offset.
     */
    fun setScrollProgress(p: Float) {
        scrollXFloat = p.coerceIn(0f, 1f) * maxScrollX; updateRects(); invalidate()
    }
}
