// Stand-in for AndEngine's Background: a solid colour background (kept, not drawn).
package org.andengine.entity.scene.background;

public class Background implements IBackground {
    public final float red, green, blue, alpha;

    public Background(float red, float green, float blue) { this(red, green, blue, 1); }

    public Background(float red, float green, float blue, float alpha) {
        this.red = red; this.green = green; this.blue = blue; this.alpha = alpha;
    }
}
