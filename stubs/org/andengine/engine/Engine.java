// Stand-in for AndEngine's Engine: ticks on the main Looper about every 16 ms, running queued runnables, update handlers and the current scene.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
    private static final long FRAME_MS = 16;
    public final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    public final TextureManager mTextureManager = new TextureManager();
    public final FontManager fontManager = new FontManager();
    public Vibrator mVibrator;
    /** Update handlers run on every tick. */
    public final List<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    /** Draw handlers (never drawn). */
    public final List<Object> p = new ArrayList<>();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final List<Runnable> queued = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::tick;
    private final ReentrantLock engineLock = new ReentrantLock();
    private Scene scene;
    private boolean running;
    private long lastTick;

    /**
     * The options are ignored here, while AndEngine's Engine reads its camera and audio settings
     * from them.
     */
    public Engine(EngineOptions options) { }

    public Scene currentScene() { return scene; }
    public void setScene(Scene scene) { this.scene = scene; }
    public SoundManager getSoundManager() { return soundManager; }
    public MusicManager getMusicManager() { return musicManager; }

    /** Vibrates for 100 ms. */
    public void vibrate() { if (mVibrator != null) mVibrator.vibrate(100); }

    /** Held by each tick; a thread that holds it may change the scene graph between ticks. */
    public ReentrantLock getEngineLock() { return engineLock; }

    /** Runs the runnable at the start of the next tick. */
    public void runOnUpdateThread(Runnable runnable) { synchronized (queued) { queued.add(runnable); } }

    public void start() {
        if (running) return;
        running = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(frame);
    }

    /** A touch in scene coordinates, for the current scene. */
    public boolean onTouchEvent(TouchEvent event) { return scene != null && scene.onSceneTouchEvent(event); }

    private void tick() {
        if (!running) return;
        long now = SystemClock.uptimeMillis();
        float seconds = (now - lastTick) / 1000f;
        lastTick = now;
        Runnable[] runnables;
        synchronized (queued) {
            runnables = queued.toArray(new Runnable[0]);
            queued.clear();
        }
        engineLock.lock();
        try {
            for (Runnable r : runnables) r.run();
            for (IUpdateHandler h : mUpdateHandlers.toArray(new IUpdateHandler[0])) h.onUpdate(seconds);
            if (scene != null) scene.onUpdate(seconds);
        } finally {
            engineLock.unlock();
        }
        if (running) handler.postDelayed(frame, FRAME_MS);
    }
}
