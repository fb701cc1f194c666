// Stand-in for AndEngine's ScrollDetector: turns DOWN/MOVE/UP into scroll start, vertical scroll steps and scroll end.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class ScrollDetector {
    /** Enabled. */
    public boolean mEnabled = true;
    private final IScrollDetectorListener listener;
    private float lastY;
    private boolean scrolling;

    public ScrollDetector(IScrollDetectorListener listener) { this.listener = listener; }

    public boolean onTouchEvent(TouchEvent event) {
        if (!mEnabled) return false;
        switch (event.getAction()) {
            case TouchEvent.ACTION_DOWN:
                lastY = event.getY();
                scrolling = false;
                break;
            case TouchEvent.ACTION_MOVE:
                // Scrolling starts on the first MOVE with no minimum distance and reports only Y;
                // AndEngine's waits for a trigger distance and reports X too.
                if (!scrolling) {
                    scrolling = true;
                    listener.onScrollStarted();
                }
                listener.onScroll(event.getY() - lastY);
                lastY = event.getY();
                break;
            default:
                if (scrolling) {
                    scrolling = false;
                    listener.onScrollFinished();
                }
        }
        return true;
    }

    public interface IScrollDetectorListener {
        void onScroll(float distanceY);
        void onScrollStarted();
        void onScrollFinished();
    }
}
