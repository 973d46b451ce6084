/*
 * Callback contract of SlideLayout. The done flag in onSlideDone is true only when the thumb
 * reached the end before release.
 */
package lib.page.core.ui.slidetounlock;

/**
 * Told when the thumb of a SlideLayout is grabbed, moved (progress 0..1) and let go.
 */
public interface SlideListener {
    void onSlideStart(SlideLayout slider);

    void onSlideChanged(SlideLayout slider, float progress);

    void onSlideDone(SlideLayout slider, boolean done);
}
