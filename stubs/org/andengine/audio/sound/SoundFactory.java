// Stand-in for AndEngine's SoundFactory: a Sound for each existing asset under the base path.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public final class SoundFactory {
    private static String basePath = "";

    private SoundFactory() { }

    public static void setAssetBasePath(String path) { basePath = path; }

    public static Sound createSoundFromAsset(SoundManager manager, Context context, String file) throws IOException {
        // Ignores the manager, which AndEngine registers the new sound with.
        context.getAssets().open(basePath + file).close();
        return new Sound();
    }
}
