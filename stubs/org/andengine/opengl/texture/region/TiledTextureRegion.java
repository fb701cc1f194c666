// Stand-in for AndEngine's TiledTextureRegion: a region split into columns x rows tiles of one size.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends TextureRegion implements ITiledTextureRegion {
    private final int tileCount;

    public TiledTextureRegion(ITexture texture, float tileWidth, float tileHeight, int tileCount) {
        super(texture, tileWidth, tileHeight);
        this.tileCount = tileCount;
    }

    public int getTileCount() { return tileCount; }

    public TiledTextureRegion deepCopy() { return (TiledTextureRegion) super.deepCopy(); }
}
