/*
 * Supplies a scroller's row count, each row's scene and tap callbacks.
 */
package com.syrator.nabuza.custom;

import org.andengine.entity.scene.Scene;

public interface SceneProvider {
    int getSceneCount();

    Scene getScene(Scene scene, int index);

    void onSceneSelected(int sceneIndex, int buttonId);
}
