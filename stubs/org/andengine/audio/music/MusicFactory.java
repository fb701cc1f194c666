// Stand-in for AndEngine's MusicFactory: a Music for each existing asset under the base path.
package org.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public final class MusicFactory {
    private static String basePath = "";

    private MusicFactory() { }

    public static void setAssetBasePath(String path) { basePath = path; }

    public static Music createMusicFromAsset(MusicManager manager, Context context, String file) throws IOException {
        // Ignores the manager, which AndEngine registers the new music with.
        context.getAssets().open(basePath + file).close();
        return new Music();
    }
}
