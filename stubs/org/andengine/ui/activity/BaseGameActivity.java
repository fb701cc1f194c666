// Stand-in for AndEngine's BaseGameActivity: runs the game lifecycle callbacks (options, resources, scene, content view, pause/resume) around an Engine.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class BaseGameActivity extends Activity {
    public Engine engine;
    public RenderSurfaceView mRenderSurfaceView;
    /** Game created. */
    public boolean mGameCreated;

    /** Engine options. */
    public abstract EngineOptions onCreateEngineOptions();

    /** Resources. */
    protected abstract void onCreateResources();

    /** The first scene. */
    protected abstract Scene onCreateScene();

    /** Content view. */
    protected void onGameCreated() { }

    /** Pause game: the engine stops ticking. */
    public synchronized void onPauseGame() { engine.stop(); }

    /** Resume game: the engine ticks again. */
    public synchronized void onResumeGame() { engine.start(); }

    /** Runs the runnable on the engine's next tick. */
    public void runOnUpdateThread(Runnable runnable) { engine.runOnUpdateThread(runnable); }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new Engine(onCreateEngineOptions());
    }

    @Override protected void onResume() {
        super.onResume();
        // Resources and scene are made synchronously on the first onResume, not once the GL
        // surface exists as in AndEngine; no content view is set, so mRenderSurfaceView stays null
        // unless a subclass sets it.
        if (!mGameCreated) {
            onCreateResources();
            engine.setScene(onCreateScene());
            onGameCreated();
            mGameCreated = true;
        }
        onResumeGame();
    }

    @Override protected void onPause() {
        super.onPause();
        onPauseGame();
    }

    @Override protected void onDestroy() {
        engine.stop();
        super.onDestroy();
    }
}
