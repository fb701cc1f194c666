// Stand-in for AndEngine's TimerHandler: calls its callback once the given seconds have passed, once or again and again.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
    private final float seconds;
    private final boolean autoReset;
    private final ITimerCallback callback;
    private float elapsed;
    private boolean fired;

    public TimerHandler(float seconds, ITimerCallback callback) { this(seconds, false, callback); }

    public TimerHandler(float seconds, boolean autoReset, ITimerCallback callback) {
        this.seconds = seconds; this.autoReset = autoReset; this.callback = callback;
    }

    public void onUpdate(float dt) {
        if (fired && !autoReset) return;
        elapsed += dt;
        // Fires at most once per tick; AndEngine's auto-reset timer fires once for each whole
        // period that has passed.
        if (elapsed >= seconds) {
            fired = true;
            elapsed = autoReset ? elapsed - seconds : seconds;
            callback.onTimePassed(this);
        }
    }
}
