/*
 * Draws a horizontal strip of 52 equal-width white keys with black-key images on top, plus a
 * translucent frame spanning a set number of keys that the user drags by touch. Sizes come from
 * onSizeChanged: key width is the view width divided by 52, and frame width is key width times the
 * span. Every frame position written by the code passes through clampFrameLeft, so the frame stays
 * inside the view. Touch moves and calls from code both go through setFrameLeftPx, which redraws
 * and reports the left edge, a 0–1 progress and the key under the frame's centre; lifting or
 * cancelling a drag reports a release.
 */
package com.alteno.piano.fingertip.piano.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.alteno.piano.fingertip.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.DensityUtil;
import unnamed.MathExt;
import unnamed.RangeExt;

/**
 * 白键条：绘制 52 个白键与黑键，并带有一个可拖动的浮框。
 */
public final class PianoWhiteKeysStrip extends View {
    public final int whiteKeyCount = 52;
    public final float defaultHeightDp = 70.0F;
    public final Paint keyLinePaint;
    public final Paint keyFillPaint;
    public final Paint frameStrokePaint;
    public final Paint frameFillPaint;
    @NotNull
    public final Bitmap blackKeyBitmap;
    public int frameKeysSpan = 9;
    public float keyWidth = 0.0F;
    public float frameWidth = 0.0F;
    public float frameLeft = 0.0F;
    public float lastX = 0.0F;
    public boolean isDragging = false;
    @Nullable
    public OnFloatFrameMoveListener moveListener;
    @NotNull
    public Map<Integer, View> viewCache;
    
    /**
     * 当前浮框中心对准的白键索引（已裁剪到有效区间）。
     */
    private final int focusKeyIndex() {
        // Before the first size change keyWidth is 0, so returning index 0 avoids a division by
        // zero.
        if (keyWidth <= 0.0F) {
            return 0;
        }
        float center = frameWidth / 2.0F + frameLeft;
        // Example: width 520 gives keyWidth 10, and span 9 gives frameWidth 90; frameLeft 200 puts
        // the centre at 245, which is key 24. The result is clamped to 0..51.
        return Math.min(whiteKeyCount - 1, Math.max(0, (int) (center / keyWidth)));
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            float width = w;
            // 按旧宽度下的进度保持浮框位置
            float progress = oldw > 0 ? frameLeft / Math.max(1.0F, oldw - frameWidth) : 0.0F;
            keyWidth = width / whiteKeyCount;
            frameWidth = keyWidth * frameKeysSpan;
            frameLeft = clampFrameLeft((width - frameWidth) * progress);
        }
    }
    
    private final float clampFrameLeft(float left) {
        // The upper bound is floored at 0, so a frame wider than the view is pinned at 0 instead
        // of receiving a negative limit.
        float max = Math.max(0.0F, getWidth() - frameWidth);
        return Math.min(Math.max(0.0F, left), max);
    }
    
    private final float currentProgress() {
        // Uses the same travel range as onSizeChanged. Taking the max with 1 keeps the divisor
        // positive, and coerceIn keeps the result within 0..1.
        float max = Math.max(1.0F, getWidth() - frameWidth);
        return RangeExt.coerceIn(frameLeft / max, 0.0F, 1.0F);
    }
    
    private final void notifyMoving() {
        if (moveListener != null) {
            moveListener.onFrameMoving(frameLeft, currentProgress(), focusKeyIndex());
        }
    }
    
    private final void notifyReleased() {
        if (moveListener != null) {
            moveListener.onFrameReleased(frameLeft, currentProgress(), focusKeyIndex());
        }
    }
    
    @Override
    public void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        // The white fill covers the whole view. The loop then draws 53 lines, one at each of the
        // two outer edges and one at every key boundary.
        canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), keyFillPaint);
        for (int i = 0; i <= whiteKeyCount; i++) {
            float x = i * keyWidth;
            canvas.drawLine(x, 0.0F, x, getHeight(), keyLinePaint);
        }
        for (int i = 0; i < whiteKeyCount; i++) {
            // 八度内 A、C、D、F、G 之后有黑键，最后一个白键之后没有
            int posInOctave = i % 7;
            boolean hasBlackKey = posInOctave == 0 || posInOctave == 2 || posInOctave == 3
                    || posInOctave == 5 || posInOctave == 6;
            if (hasBlackKey && i != whiteKeyCount - 1) {
                // Each black key is 0.8 key widths wide, centred on the boundary after key i, and
                // 70% of the view height. Example: keyWidth 10 and i = 0 give a span from 6 to 14.
                float left = (i + 1) * keyWidth - keyWidth * 0.8F / 2.0F;
                float bottom = getHeight() * 0.7F;
                canvas.drawBitmap(blackKeyBitmap, null, new RectF(left, 0.0F, keyWidth * 0.8F + left, bottom), keyFillPaint);
            }
        }
        // The frame is drawn last so it overlays the keys; the fill comes before the stroke so the
        // outline stays visible.
        RectF frame = new RectF(frameLeft, 0.0F, frameWidth + frameLeft, getHeight());
        canvas.drawRect(frame, frameFillPaint);
        canvas.drawRect(frame, frameStrokePaint);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced, with an exact 70 dp in pixels (140 px at density 2);
        // the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(MathExt.roundToInt(defaultHeightDp
                        * getResources().getDisplayMetrics().density), View.MeasureSpec.EXACTLY));
    }
    
    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            isDragging = true;
            // A press centres the frame on the finger at once, which also sends a moving
            // notification. Asking the parent not to intercept keeps a scrolling container from
            // taking over the drag.
            setFrameLeftPx(event.getX() - frameWidth / 2.0F);
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (isDragging) {
                // Moves are applied relative to the last x, so the frame keeps its offset from the
                // finger. Clamping means movement past an edge is discarded rather than stored up.
                float dx = event.getX() - lastX;
                lastX = event.getX();
                setFrameLeftPx(frameLeft + dx);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isDragging) {
                // The flag is cleared before notifying, so each drag reports a release only once.
                isDragging = false;
                notifyReleased();
            }
        }
        // While a drag is active the event counts as handled, even if the base View does not
        // handle it.
        return super.onTouchEvent(event) || isDragging;
    }
    
    /**
     * 设置浮框覆盖的白键数（至少为 1）。
     */
    public final void setFrameKeysSpan(int span) {
        frameKeysSpan = Math.max(1, span);
        // Until the first size change keyWidth is 0, so the width computed here is 0;
        // onSizeChanged recomputes it later.
        frameWidth = keyWidth * frameKeysSpan;
        frameLeft = clampFrameLeft(frameLeft);
        requestLayout();
        invalidate();
    }
    
    public final void setFrameLeftPx(float left) {
        frameLeft = clampFrameLeft(left);
        invalidate();
        // The listener fires for moves from code too, including setFrameProgress, not only for
        // touch.
        notifyMoving();
    }
    
    /**
     * @param progress 0~1，超出范围会被裁剪
     */
    public final void setFrameProgress(float progress) {
        float width = getWidth();
        // Width is 0 before layout, so calls made that early are dropped.
        if (width <= 0.0F) {
            return;
        }
        float clamped = RangeExt.coerceIn(progress, 0.0F, 1.0F);
        // Example: width 520, frameWidth 90 and progress 0.5 give left 215.
        setFrameLeftPx((width - frameWidth) * clamped);
    }
    
    public final void setOnFloatFrameMoveListener(@Nullable OnFloatFrameMoveListener l) {
        moveListener = l;
    }
    
    public void clearViewCache() {
        viewCache.clear();
    }
    
    @Nullable
    public View findCachedViewById(int id) {
        // Only non-null lookups are stored, so an id that is not found is searched for again on
        // every call until clearViewCache empties the map.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
    
    /**
     * 浮框移动与松开的监听。
     */
    public interface OnFloatFrameMoveListener {
        
        void onFrameMoving(float left, float progress, int focusKeyIndex);
        
        /**
         * Only the moving callback must be implemented; release has an empty default.
         */
        default void onFrameReleased(float left, float progress, int focusKeyIndex) {
        }
    }
    
    public PianoWhiteKeysStrip(@NotNull Context context) {
        this(context, null, 0);
    }
    
    public PianoWhiteKeysStrip(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PianoWhiteKeysStrip(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        keyLinePaint.setColor(0xFF000000);
        // Key lines are 0.5 dp wide, while the frame outline below is 1 dp, taken from the display
        // density.
        keyLinePaint.setStrokeWidth(DensityUtil.dp2px(0.5F));
        keyFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        keyFillPaint.setColor(0xFFFFFFFF);
        frameStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frameStrokePaint.setStyle(Paint.Style.STROKE);
        frameStrokePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        frameStrokePaint.setColor(0xFFEDC7FF);
        frameFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frameFillPaint.setStyle(Paint.Style.FILL);
        frameFillPaint.setColor(0x55EDC7FF);
        // The bitmap is decoded once here and scaled into every black-key rectangle in onDraw.
        blackKeyBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.yixofagiquc_yopitchaw_kidiweacelti);
        viewCache = new LinkedHashMap<>();
    }
}
