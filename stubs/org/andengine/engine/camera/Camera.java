// Stand-in for AndEngine's Camera: the 480x800 view of the scene, mapped one to one onto the surface.
package org.andengine.engine.camera;

public class Camera {
    /** Surface height. */
    public int getSurfaceHeight() { return 800; }

    /** Scene to surface coordinates. */
    public float[] getSurfaceCoordinatesFromSceneCoordinates(float[] sceneCoordinates) { return sceneCoordinates; }
}
