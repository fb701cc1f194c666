// Stand-in for AndEngine's Scene: an entity with touch areas, a scene touch listener and a child scene shown over it.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
    public IBackground mBackground;
    /** Front to back: touch areas tried from the last registered (the one laid over the others) to the first, else in registration order. Binding: an area taking DOWN/MOVE keeps the later events. */
    public boolean mBackgroundEnabled = true, mOnAreaTouchTraversalFrontToBack, mTouchAreaBindingOnActionDownEnabled, mTouchAreaBindingOnActionMoveEnabled;
    public Scene mParentScene;
    public IOnSceneTouchListener mOnSceneTouchListener;
    private Scene child;
    private boolean childModalUpdate, childModalTouch;
    private final List<ITouchArea> areas = new ArrayList<>();
    private ITouchArea bound;

    public void registerTouchArea(ITouchArea area) { areas.add(area); }
    public boolean unregisterTouchArea(ITouchArea area) { return areas.remove(area); }
    public void clearTouchAreas() { areas.clear(); }

    /** Attaches a shape (un-cast shapes are both entities and touch areas). */

    public void setBackground(IBackground background) { mBackground = background; }

    public void setChildScene(Scene scene, boolean modalDraw, boolean modalUpdate, boolean modalTouch) {
        child = scene;
        childModalUpdate = modalUpdate;
        childModalTouch = modalTouch;
        scene.mParentScene = this;
    }

    public Scene getChildScene() { return child; }
    public void clearChildScene() { child = null; }

    /** Closes this scene's child scene and takes this scene off its parent scene. */
    public void back() {
        clearChildScene();
        // Clears the parent's child scene only while it is still this scene; AndEngine's back()
        // clears it in any case.
        if (mParentScene != null && mParentScene.child == this) mParentScene.clearChildScene();
        mParentScene = null;
    }

    @Override protected void onManagedUpdate(float seconds) {
        Scene c = child;
        if (c == null || !childModalUpdate) super.onManagedUpdate(seconds);
        if (c != null) c.onUpdate(seconds);
    }

    /** The scene's touch entry point: child scene, bound area, areas, then the scene touch listener. */
    public boolean onSceneTouchEvent(TouchEvent event) {
        Scene c = child;
        if (c != null) {
            if (c.onSceneTouchEvent(event)) return true;
            if (childModalTouch) return false;
        }
        int action = event.getAction();
        // One bound area is shared by all pointers; AndEngine keeps its DOWN and MOVE bindings
        // separately for each pointer id.
        if (action == TouchEvent.ACTION_DOWN) bound = null;
        if (bound != null) {
            ITouchArea area = bound;
            if (action != TouchEvent.ACTION_MOVE) bound = null;
            if (dispatch(area, event)) return true;
        } else {
            ITouchArea[] list = areas.toArray(new ITouchArea[0]);
            for (int i = 0; i < list.length; i++) {
                ITouchArea area = list[mOnAreaTouchTraversalFrontToBack ? list.length - 1 - i : i];
                if (area.contains(event.getX(), event.getY()) && dispatch(area, event)) {
                    if (action == TouchEvent.ACTION_DOWN && mTouchAreaBindingOnActionDownEnabled || action == TouchEvent.ACTION_MOVE && mTouchAreaBindingOnActionMoveEnabled) bound = area;
                    return true;
                }
            }
        }
        return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, event);
    }

    private static boolean dispatch(ITouchArea area, TouchEvent event) {
        float[] p = area.convertSceneToLocalCoordinates(event.getX(), event.getY());
        return area.onAreaTouched(event, p[0], p[1]);
    }
}
