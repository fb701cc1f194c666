// Stand-in for AndEngine's SurfaceScrollDetector: a ScrollDetector on surface coordinates.
package org.andengine.input.touch.detector;

public class SurfaceScrollDetector extends ScrollDetector {
    /**
     * Reads the same getY() as ScrollDetector, with no separate surface coordinate.
     */
    public SurfaceScrollDetector(IScrollDetectorListener listener) { super(listener); }
}
