// Stand-in for AndEngine's BaseTextureAtlasSource: a texture source of a given width (g) and height (h).
package org.andengine.opengl.texture.atlas.source;

public abstract class BaseTextureAtlasSource {
    public final int mTextureWidth, mTextureHeight;

    public BaseTextureAtlasSource(int width, int height) { mTextureWidth = width; mTextureHeight = height; }
}
