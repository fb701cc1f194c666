// Stand-in for AndEngine's EngineOptions: the options Main builds, with the audio flags (g.a.a needs sound, g.b.a needs music).
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
    public final AudioOptions mAudioOptions = new AudioOptions();

    /**
     * Ignores its arguments; AndEngine's EngineOptions keeps the orientation, resolution policy
     * and camera for the engine to read.
     */
    public EngineOptions(ScreenOrientation orientation, RatioResolutionPolicy policy, Camera camera) { }

    public static class AudioOptions {
        public final Needed mSoundOptions = new Needed(), mMusicOptions = new Needed();
    }

    public static class Needed {
        public boolean mNeeded;
    }
}
