// Stand-in for AndEngine's ClickDetector: its listener has no callback in the project, so it only takes events.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public class ClickDetector {
    public ClickDetector(IClickDetectorListener listener) { }

    /**
     * Ignores every event and returns false, detecting no click, unlike AndEngine's.
     */
    public boolean onTouchEvent(TouchEvent event) { return false; }

    public interface IClickDetectorListener {
    }
}
