/*
 * Keeps its position in screen pixels but reports and accepts it in a 480x800 design space,
 * scaling by real screen size over that design size. The clip area is 400 design units wide and
 * the constructor's designHeight tall. On each draw it maps the area's four corners to surface
 * coordinates, scissors GL drawing to their bounding box while children draw, then puts the
 * scissor test back on or off as it was before.
 */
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

    ScissorScene(int designHeight) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = Main.getInstance().getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int screen_width = metrics.widthPixels;
        int screen_height = metrics.heightPixels;
        // Example: a 720x1280 screen gives scaleX 1.5 and scaleY 1.6; designHeight 500 then makes
        // scaledHeight 800 pixels and scaledWidth 600.
        scaleX = screen_width / 480f;
        scaleY = screen_height / 800f;
        scaledWidth = 400 * scaleX;
        scaledHeight = designHeight * scaleY;
    }

    /**
     * Always returns 400, since scaledWidth was built as 400 * scaleX.
     */
    final float getDesignWidth() {
        return scaledWidth / scaleX;
    }

    final float getDesignHeight() {
        return scaledHeight / scaleY;
    }

    @Override public float getX() {
        return super.getX() / scaleX;
    }

    @Override public float getY() {
        return super.getY() / scaleY;
    }

    /**
     * Inverse of getX/getY: on a 720x1280 screen, setPosition(40, 100) stores 60, 160, and getX
     * returns 40 again.
     */
    @Override public void setPosition(final float x, final float y) {
        super.setPosition(x * scaleX, y * scaleY);
    }

    // Clips drawing to the scaled rectangle in screen coordinates
    @SuppressLint("NewApi")
    @Override protected final void onManagedDraw(final GLState glState, final Camera camera) {
        final boolean wasScissorTestEnabled = glState.enableScissorTest();

        final int screenHeight = camera.getSurfaceHeight();

        final float[] bottomLeft = camera.getSurfaceCoordinatesFromSceneCoordinates(this.convertLocalToSceneCoordinates(0, 0));
        final int blX = Math.round(bottomLeft[0]);
        // glScissor counts Y up from the bottom of the surface, so each surface Y is flipped
        // against the surface height.
        final int blY = screenHeight - Math.round(bottomLeft[1]);

        final float[] topLeft = camera.getSurfaceCoordinatesFromSceneCoordinates(this.convertLocalToSceneCoordinates(0, this.scaledHeight));
        final int tlX = Math.round(topLeft[0]);
        final int tlY = screenHeight - Math.round(topLeft[1]);

        final float[] topRight = camera.getSurfaceCoordinatesFromSceneCoordinates(this.convertLocalToSceneCoordinates(this.scaledWidth, this.scaledHeight));
        final int trX = Math.round(topRight[0]);
        final int trY = screenHeight - Math.round(topRight[1]);

        final float[] bottomRight = camera.getSurfaceCoordinatesFromSceneCoordinates(this.convertLocalToSceneCoordinates(this.scaledWidth, 0));
        final int brX = Math.round(bottomRight[0]);
        final int brY = screenHeight - Math.round(bottomRight[1]);

        // Min and max over all four corners give a box that still covers the area when the scene
        // or a parent is rotated or scaled.
        final int minX = MathUtil.min4(blX, tlX, trX, brX);
        final int maxX = MathUtil.max4(blX, tlX, trX, brX);
        final int minY = MathUtil.min4(blY, tlY, trY, brY);
        final int maxY = MathUtil.max4(blY, tlY, trY, brY);

        GLES20.glScissor(minX, minY, maxX - minX, maxY - minY);

        super.onManagedDraw(glState, camera);

        // Restores the state found on entry, so an enclosing clipping scene keeps its scissor test
        // on.
        if (wasScissorTestEnabled) {
            glState.enableScissorTest();
        } else {
            glState.disableScissorTest();
        }
    }
}
