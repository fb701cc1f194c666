// Stand-in for AndEngine's IBitmapTextureAtlasSource: gives the bitmap to put in an atlas.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

public interface IBitmapTextureAtlasSource {
    Bitmap onLoadBitmap(Bitmap.Config config);
}
