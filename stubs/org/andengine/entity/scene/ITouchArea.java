// Stand-in for AndEngine's ITouchArea: something a scene hit-tests and hands touches to in local coordinates.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {
    boolean contains(float sceneX, float sceneY);
    float[] convertSceneToLocalCoordinates(float sceneX, float sceneY);
    boolean onAreaTouched(TouchEvent event, float localX, float localY);
}
