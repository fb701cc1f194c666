// Stand-in for AndEngine's RenderSurfaceView: a plain View that hands its touches to the engine as scene-coordinate TouchEvents.
package org.andengine.opengl.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
    private Engine engine;

    public RenderSurfaceView(Context context) { super(context); }

    /** Sets the engine that gets the touches. */
    public void setRenderer(Engine engine, Activity rendererListener) { this.engine = engine; }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // Sends view x and y as they are; AndEngine's engine maps surface touches through the
        // camera into scene coordinates.
        if (engine != null) engine.onTouchEvent(new TouchEvent(event.getActionMasked(), event.getX(), event.getY()));
        return true;
    }
}
