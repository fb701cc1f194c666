// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: regions sized from their image asset under the base path.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {
    private static String basePath = "";

    private BitmapTextureAtlasTextureRegionFactory() { }

    public static void setAssetBasePath(String path) { basePath = path; }

    public static TextureRegion createFromAsset(BitmapTextureAtlas atlas, Context context, String file) {
        int[] size = imageSize(context, file);
        // The image is never added to the atlas as a source, unlike AndEngine, so
        // mTextureAtlasSources stays unchanged.
        return new TextureRegion(atlas, size[0], size[1]);
    }

    public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas atlas, Context context, String file, int columns, int rows) {
        int[] size = imageSize(context, file);
        return new TiledTextureRegion(atlas, size[0] / columns, size[1] / rows, columns * rows);
    }

    private static int[] imageSize(Context context, String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(basePath + file)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new IllegalArgumentException("missing image asset " + basePath + file, e);
        }
        return new int[] { options.outWidth, options.outHeight };
    }
}
