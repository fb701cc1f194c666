// Stand-in for AndEngine's ButtonSprite: a tiled sprite that calls its click listener (g) when a touch is released on it.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
    public OnClickListener mOnClickListener;

    public ButtonSprite(float x, float y, ITiledTextureRegion region, VertexBufferObjectManager manager) {
        super(x, y, region, manager);
    }

    @Override public boolean onAreaTouched(TouchEvent event, float localX, float localY) {
        // Clicks on any release inside the bounds, with no pressed state, enabled check or tile
        // change; AndEngine's clicks only after a press and switches tiles.
        if (event.getAction() == TouchEvent.ACTION_UP && mOnClickListener != null && localX >= 0 && localY >= 0 && localX <= mWidth && localY <= getHeight()) mOnClickListener.onClick();
        return true;
    }

    public interface OnClickListener {
        void onClick();
    }
}
