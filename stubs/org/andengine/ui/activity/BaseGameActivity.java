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
    public RenderSurfaceView j;
    /** Game created. */
    public boolean k_2;

    /** Engine options. */
    public abstract EngineOptions b();

    /** Resources. */
    protected abstract void c();

    /** The first scene. */
    protected abstract Scene g();

    /** Content view. */
    protected void a() { }

    /** Pause game: the engine stops ticking. */
    public synchronized void e() { engine.stop(); }

    /** Resume game: the engine ticks again. */
    public synchronized void f() { engine.start(); }

    /** Runs the runnable on the engine's next tick. */
    public void a(Runnable runnable) { engine.runOnUpdateThread(runnable); }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new Engine(b());
    }

    @Override protected void onResume() {
        super.onResume();
        if (!k_2) {
            c();
            engine.a(g());
            a();
            k_2 = true;
        }
        f();
    }

    @Override protected void onPause() {
        super.onPause();
        e();
    }

    @Override protected void onDestroy() {
        engine.stop();
        super.onDestroy();
    }
}
