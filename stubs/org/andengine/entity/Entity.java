// Stand-in for AndEngine's Entity: a scene-graph node with children, position, scale, colour, update handlers and modifiers.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;

public class Entity implements IEntity {
    private float x, y, scale = 1, alpha = 1, red = 1, green = 1, blue = 1;
    private boolean visible = true;
    private int tag, zIndex;
    private IEntity parent;
    private final List<IEntity> children = new ArrayList<>();
    private final List<IUpdateHandler> handlers = new ArrayList<>();
    private final List<IEntityModifier> modifiers = new ArrayList<>();

    public void a(float x, float y) { this.x = x; this.y = y; }
    public float c_() { return x; }
    public float d_() { return y; }
    public void b(float x) { this.x = x; }
    public void e(float scale) { this.scale = scale; }
    public void h(float alpha) { this.alpha = alpha; }
    public void a(float r, float g, float b) { red = r; green = g; blue = b; }
    public void b(boolean visible) { this.visible = visible; }
    public boolean k() { return visible; }
    public void b(int tag) { this.tag = tag; }
    public int o() { return tag; }
    public void c(int zIndex) { this.zIndex = zIndex; }
    public void c(boolean childrenVisible) { }
    public void u() { }
    public void a_() { }
    protected void a_(GLState glState, Camera camera) { }

    /** Attaches the child last; a child that has a parent is detached from it first. */
    public void b(IEntity child) {
        if (child.n() != null) child.t();
        children.add(child);
        ((Entity) child).parent = this;
    }

    public boolean c(IEntity child) {
        if (child == null || !children.remove(child)) return false;
        ((Entity) child).parent = null;
        return true;
    }

    public IEntity d(int index) { return children.get(index); }
    public int s() { return children.size(); }
    public IEntity n() { return parent; }
    public boolean t() { return parent != null && parent.c(this); }

    /** Runs a fresh copy, so one modifier instance can run on several entities. */
    public void a(IEntityModifier modifier) { modifiers.add(modifier.b()); }
    public void w() { modifiers.clear(); }
    public void a(IUpdateHandler handler) { handlers.add(handler); }
    public boolean b(IUpdateHandler handler) { return handlers.remove(handler); }
    public void v() { handlers.clear(); }

    /** The point about which e(float) scales, in local coordinates: the top-left here, the centre for shapes. */
    protected float scaleCenterX() { return 0; }
    protected float scaleCenterY() { return 0; }

    public float[] g(float localX, float localY) {
        float px = x + scaleCenterX() + (localX - scaleCenterX()) * scale;
        float py = y + scaleCenterY() + (localY - scaleCenterY()) * scale;
        return parent == null ? new float[] { px, py } : parent.g(px, py);
    }

    public float[] convertSceneToLocalCoordinates(float sceneX, float sceneY) {
        float[] p = parent == null ? new float[] { sceneX, sceneY } : ((Entity) parent).convertSceneToLocalCoordinates(sceneX, sceneY);
        return new float[] { (p[0] - x - scaleCenterX()) / scale + scaleCenterX(), (p[1] - y - scaleCenterY()) / scale + scaleCenterY() };
    }

    /** One engine tick: update handlers, then modifiers, then children. Lists may change during the calls. */
    public void onUpdate(float seconds) {
        onManagedUpdate(seconds);
    }

    protected void onManagedUpdate(float seconds) {
        for (IUpdateHandler h : handlers.toArray(new IUpdateHandler[0])) {
            if (handlers.contains(h)) h.onUpdate(seconds);
        }
        for (IEntityModifier m : modifiers.toArray(new IEntityModifier[0])) {
            if (!modifiers.contains(m)) continue;
            m.onUpdate(seconds, this);
            if (m.isFinished()) modifiers.remove(m);
        }
        for (IEntity c : children.toArray(new IEntity[0])) ((Entity) c).onUpdate(seconds);
    }
}
