// Stand-in for AndEngine's BaseTextureAtlasSource: a texture source of a given width (g) and height (h).
package org.andengine.opengl.texture.atlas.source;

public abstract class BaseTextureAtlasSource {
    public final int g, h;

    public BaseTextureAtlasSource(int width, int height) { g = width; h = height; }
}
