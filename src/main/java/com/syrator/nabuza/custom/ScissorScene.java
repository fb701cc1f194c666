package com.syrator.nabuza.custom;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.syrator.nabuza.Main;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.util.GLState;

class ScissorScene extends Scene {
    private final float scaleX;
    private final float scaleY;
    private final float scaledWidth;
    private final float scaledHeight;

    ScissorScene(int h) {
        DisplayMetrics xc = new DisplayMetrics();
        WindowManager wm = Main.getInstance().getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(xc);
        int screen_width = xc.widthPixels;
        int screen_height = xc.heightPixels;
        scaleX = screen_width / 480f;
        scaleY = screen_height / 800f;
        scaledWidth = 400 * scaleX;
        scaledHeight = h * scaleY;
    }

    final float getDesignWidth() {
        return scaledWidth / scaleX;
    }

    final float getDesignHeight() {
        return scaledHeight / scaleY;
    }

    @Override public float c_() {
        return super.c_() / scaleX;
    }

    @Override public float d_() {
        return super.d_() / scaleY;
    }

    @Override public void a(final float x, final float y) {
        super.a(x * scaleX, y * scaleY);
    }

    // Clips drawing to the scaled rectangle in screen coordinates
    @SuppressLint("NewApi")
    @Override protected final void a_(final GLState glState, final Camera camera) {
        final boolean cullingEnabled = glState.a();

        final int screenHeight = camera.n();

        final float[] bottomLeft = camera.a(this.g(0, 0));
        final int blX = Math.round(bottomLeft[0]);
        final int blY = screenHeight - Math.round(bottomLeft[1]);

        final float[] topLeft = camera.a(this.g(0, this.scaledHeight));
        final int tlX = Math.round(topLeft[0]);
        final int tlY = screenHeight - Math.round(topLeft[1]);

        final float[] topRight = camera.a(this.g(this.scaledWidth, this.scaledHeight));
        final int trX = Math.round(topRight[0]);
        final int trY = screenHeight - Math.round(topRight[1]);

        final float[] bottomRight = camera.a(this.g(this.scaledWidth, 0));
        final int brX = Math.round(bottomRight[0]);
        final int brY = screenHeight - Math.round(bottomRight[1]);

        final int minX = MathUtil.min4(blX, tlX, trX, brX);
        final int maxX = MathUtil.max4(blX, tlX, trX, brX);
        final int minY = MathUtil.min4(blY, tlY, trY, brY);
        final int maxY = MathUtil.max4(blY, tlY, trY, brY);

        GLES20.glScissor(minX, minY, maxX - minX, maxY - minY);

        super.a_(glState, camera);

        if (cullingEnabled) {
            glState.a();
        } else {
            glState.b();
        }
    }
}
