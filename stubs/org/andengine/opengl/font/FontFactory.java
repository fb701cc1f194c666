// Stand-in for AndEngine's FontFactory: makes Fonts of the size asked for.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public final class FontFactory {
    private FontFactory() { }

    public static void setAssetBasePath(String path) { }

    /**
     * Reads no font file and ignores the base path, so widths come from size alone.
     */
    public static Font createFromAsset(FontManager manager, ITexture texture, AssetManager assets, String file, float size) { return new Font(size); }

    public static Font create(FontManager manager, TextureManager textures, int width, int height, TextureOptions options, Typeface typeface, float size) {
        return new Font(size);
    }
}
