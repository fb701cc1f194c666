// Stand-in for AndEngine's TiledSprite: a sprite showing one tile (mCurrentTileIndex) of a tiled region.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TiledSprite extends Sprite {
    /** Current tile index. */
    public int mCurrentTileIndex;

    public TiledSprite(float x, float y, ITiledTextureRegion region, VertexBufferObjectManager manager) {
        super(x, y, region, manager);
    }
}
