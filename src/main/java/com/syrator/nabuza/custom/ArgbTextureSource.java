package com.syrator.nabuza.custom;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public final class ArgbTextureSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
    private final int[] pixels = new int[g * h];

    public ArgbTextureSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        for (int y = 0; y < h; y++)
            for (int x = 0; x < g; x++)
                pixels[g*y+x] = bitmap.getPixel(x,y);
    }

    @Override public final Bitmap a(Bitmap.Config bitmapConfig) {
        return Bitmap.createBitmap(pixels,g,h, Bitmap.Config.ARGB_8888);
    }
}
