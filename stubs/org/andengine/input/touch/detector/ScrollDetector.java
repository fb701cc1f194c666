// Stand-in for AndEngine's ScrollDetector: turns DOWN/MOVE/UP into scroll start, vertical scroll steps and scroll end.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class ScrollDetector {
    /** Enabled. */
    public boolean a = true;
    private final IScrollDetectorListener listener;
    private float lastY;
    private boolean scrolling;

    public ScrollDetector(IScrollDetectorListener listener) { this.listener = listener; }

    public boolean c(TouchEvent event) {
        if (!a) return false;
        switch (event.d()) {
            case TouchEvent.ACTION_DOWN:
                lastY = event.b();
                scrolling = false;
                break;
            case TouchEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    listener.d();
                }
                listener.a(event.b() - lastY);
                lastY = event.b();
                break;
            default:
                if (scrolling) {
                    scrolling = false;
                    listener.e();
                }
        }
        return true;
    }

    public interface IScrollDetectorListener {
        void a(float distanceY);
        void d();
        void e();
    }
}
