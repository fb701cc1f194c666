// Stand-in for AndEngine's Camera: the 480x800 view of the scene, mapped one to one onto the surface.
package org.andengine.engine.camera;

public class Camera {
    /** Surface height. */
    public int n() { return 800; }

    /** Scene to surface coordinates. */
    public float[] a(float[] sceneCoordinates) { return sceneCoordinates; }
}
