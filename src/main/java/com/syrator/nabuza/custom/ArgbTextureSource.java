package com.syrator.nabuza.custom;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public final class ArgbTextureSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
    private final int[] pixels = new int[g * h];

    public ArgbTextureSource(Bitmap bitmap) {
        // An item whose image did not load (null) gets one transparent pixel.
        super(bitmap != null ? bitmap.getWidth() : 1, bitmap != null ? bitmap.getHeight() : 1);

        for (int y = 0; bitmap != null && y < h; y++)
            for (int x = 0; x < g; x++)
                pixels[g*y+x] = bitmap.getPixel(x,y);
    }

    @Override public final Bitmap a(Bitmap.Config bitmapConfig) {
        return Bitmap.createBitmap(pixels,g,h, Bitmap.Config.ARGB_8888);
    }
}
