/*
 * Copies a Bitmap's pixels into an int array once, in the constructor, and builds a fresh
 * ARGB_8888 bitmap from that copy each time the atlas asks; no reference to the source bitmap is
 * kept.
 */
package com.syrator.nabuza.custom;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public final class ArgbTextureSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
    /**
     * Field initializers run after super(), so the texture width and height are already set here.
     */
    private final int[] pixels = new int[mTextureWidth * mTextureHeight];

    public ArgbTextureSource(Bitmap bitmap) {
        // An item whose image did not load (null) gets one transparent pixel.
        super(bitmap != null ? bitmap.getWidth() : 1, bitmap != null ? bitmap.getHeight() : 1);

        for (int y = 0; bitmap != null && y < mTextureHeight; y++)
            for (int x = 0; x < mTextureWidth; x++)
                pixels[mTextureWidth*y+x] = bitmap.getPixel(x,y);
    }

    @Override public final Bitmap onLoadBitmap(Bitmap.Config bitmapConfig) {
        // bitmapConfig is ignored; the result is always ARGB_8888.
        return Bitmap.createBitmap(pixels,mTextureWidth,mTextureHeight, Bitmap.Config.ARGB_8888);
    }
}
