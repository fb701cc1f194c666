// Stand-in for AndEngine's BitmapTextureAtlas: an atlas of the given size; loading it does nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.TextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlas extends TextureAtlas {
    public BitmapTextureAtlas(TextureManager manager, int width, int height, TextureOptions options) { }

    /**
     * No bounds check; AndEngine throws when a source falls outside the atlas.
     */
    public void addTextureAtlasSource(IBitmapTextureAtlasSource source, int x, int y) { mTextureAtlasSources.add(source); mUpdateOnHardwareNeeded = true; }

    public void load() { }
}
