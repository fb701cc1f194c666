// Stand-in for AndEngine's Scene: an entity with touch areas, a scene touch listener and a child scene shown over it.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.shape.Shape;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
    public IBackground M;
    /** Background enabled; O: touch areas tried from the last registered (the one laid over the others) to the first, else in registration order; P/Q: an area taking DOWN/MOVE keeps the later events. */
    public boolean N = true, O, P, Q;
    public Scene j_3;
    public IOnSceneTouchListener m_2;
    private Scene child;
    private boolean childModalUpdate, childModalTouch;
    private final List<ITouchArea> areas = new ArrayList<>();
    private ITouchArea bound;

    public void a(ITouchArea area) { areas.add(area); }
    public boolean b(ITouchArea area) { return areas.remove(area); }
    public void F() { areas.clear(); }

    /** Attaches a shape (un-cast shapes are both entities and touch areas). */
    public void b(Shape shape) { b((IEntity) shape); }

    public void setBackground(IBackground background) { M = background; }

    public void a(Scene scene, boolean modalDraw, boolean modalUpdate, boolean modalTouch) {
        child = scene;
        childModalUpdate = modalUpdate;
        childModalTouch = modalTouch;
        scene.j_3 = this;
    }

    public Scene D() { return child; }
    public void E() { child = null; }

    /** Closes this scene's child scene and takes this scene off its parent scene. */
    public void G() {
        E();
        if (j_3 != null && j_3.child == this) j_3.E();
        j_3 = null;
    }

    public void e() { }

    @Override protected void onManagedUpdate(float seconds) {
        Scene c = child;
        if (c == null || !childModalUpdate) super.onManagedUpdate(seconds);
        if (c != null) c.onUpdate(seconds);
    }

    /** The scene's touch entry point: child scene, bound area, areas, then the scene touch listener. */
    public boolean a(TouchEvent event) {
        Scene c = child;
        if (c != null) {
            if (c.a(event)) return true;
            if (childModalTouch) return false;
        }
        int action = event.d();
        if (action == TouchEvent.ACTION_DOWN) bound = null;
        if (bound != null) {
            ITouchArea area = bound;
            if (action != TouchEvent.ACTION_MOVE) bound = null;
            if (dispatch(area, event)) return true;
        } else {
            ITouchArea[] list = areas.toArray(new ITouchArea[0]);
            for (int i = 0; i < list.length; i++) {
                ITouchArea area = list[O ? list.length - 1 - i : i];
                if (area.contains(event.a(), event.b()) && dispatch(area, event)) {
                    if (action == TouchEvent.ACTION_DOWN && P || action == TouchEvent.ACTION_MOVE && Q) bound = area;
                    return true;
                }
            }
        }
        return m_2 != null && m_2.a_(event);
    }

    private static boolean dispatch(ITouchArea area, TouchEvent event) {
        float[] p = area.convertSceneToLocalCoordinates(event.a(), event.b());
        return area.a(event, p[0], p[1]);
    }
}
