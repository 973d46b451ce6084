/*
 * Handles dragging on a slide-to-unlock track. A press on the thumb is intercepted, and each move
 * shifts the thumb's translationX within the free width and reports progress. Release reports
 * whether the end was reached. Listeners are told in the order start, changed, done.
 */
package lib.page.core.ui.slidetounlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import lib.page.core.R;

/**
 * Slide-to-unlock track: its thumb child (@id/slider_thumb, else the first child) follows a
 * horizontal drag from the start edge to the end edge (mirrored for right-to-left).
 */
public class SlideLayout extends FrameLayout {
    private final List<SlideListener> listeners = new ArrayList<>();
    private View thumb;
    private boolean sliding = false;
    /**
     * These hold the pointer x and the thumb translation at the press; each move adds the
     * pointer's distance from downX to downOffset.
     */
    private float downX;
    private float downOffset;
    private float progress = 0f;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlideListener(SlideListener listener) {
        listeners.add(listener);
    }

    /**
     * Puts the thumb back at the start.
     */
    public void reset() {
        progress = 0f;
        View t = getThumb();
        if (t != null) t.setTranslationX(0f);
    }

    private View getThumb() {
        // The thumb is looked up once and cached, so later changes to the children are not seen.
        if (thumb == null) {
            thumb = findViewById(R.id.slider_thumb);
            if (thumb == null && getChildCount() > 0) thumb = getChildAt(0);
        }
        return thumb;
    }

    /**
     * This is the free travel width inside the padding. Example: width 400, paddings 10 and 10 and
     * thumb 80 give 300.
     */
    private float range() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - getThumb().getWidth();
    }

    private boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private boolean hitsThumb(MotionEvent ev) {
        View t = getThumb();
        if (t == null) return false;
        // Translation does not change getLeft, so it is added to test the thumb where it is drawn.
        float left = t.getLeft() + t.getTranslationX();
        return ev.getX() >= left && ev.getX() <= left + t.getWidth()
                && ev.getY() >= t.getTop() && ev.getY() <= t.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The thumb's own buttons would take the touch, so a press on the thumb is taken here.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && hitsThumb(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!hitsThumb(ev)) return false;
                sliding = true;
                downX = ev.getX();
                downOffset = getThumb().getTranslationX();
                // Listeners are iterated over a copy, so a callback may add listeners without
                // breaking the loop.
                for (SlideListener l : new ArrayList<>(listeners)) l.onSlideStart(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!sliding) return false;
                float range = range();
                // With no travel room, as before layout or with a thumb wider than the track, the
                // move is consumed without shifting the thumb, which also keeps the progress
                // division off a zero range.
                if (range <= 0) return true;
                float offset = downOffset + ev.getX() - downX;
                // Left-to-right offsets run from 0 to range, right-to-left from -range to 0.
                // Example: with range 300, a press at x=50 with offset 0 and a move to x=200 give
                // 150 and progress 0.5; past x=350 the offset stays at 300.
                offset = isRtl() ? Math.max(-range, Math.min(0f, offset)) : Math.max(0f, Math.min(range, offset));
                getThumb().setTranslationX(offset);
                progress = Math.abs(offset) / range;
                for (SlideListener l : new ArrayList<>(listeners)) l.onSlideChanged(this, progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sliding) return false;
                sliding = false;
                // done is true only when the last move reached the clamped end, that is, progress
                // exactly 1.
                for (SlideListener l : new ArrayList<>(listeners)) l.onSlideDone(this, progress >= 1f);
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is under
                // way.
                return sliding;
        }
    }
}
