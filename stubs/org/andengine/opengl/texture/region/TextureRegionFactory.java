// Stand-in for AndEngine's TextureRegionFactory: a region the size of a texture source.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public final class TextureRegionFactory {
    private TextureRegionFactory() { }

    public static TextureRegion extractFromTexture(ITexture texture, BaseTextureAtlasSource source) {
        return new TextureRegion(texture, source.mTextureWidth, source.mTextureHeight);
    }
}
