// Stand-in for AndEngine's ButtonSprite: a tiled sprite that calls its click listener (g) when a touch is released on it.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
    public OnClickListener g;

    public ButtonSprite(float x, float y, ITiledTextureRegion region, VertexBufferObjectManager manager) {
        super(x, y, region, manager);
    }

    @Override public boolean a(TouchEvent event, float localX, float localY) {
        if (event.d() == TouchEvent.ACTION_UP && g != null && localX >= 0 && localY >= 0 && localX <= L && localY <= e()) g.a();
        return true;
    }

    public interface OnClickListener {
        void a();
    }
}
