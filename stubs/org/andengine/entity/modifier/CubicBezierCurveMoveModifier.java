// Stand-in for AndEngine's CubicBezierCurveMoveModifier: moves the entity along a Bezier curve through the given points.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class CubicBezierCurveMoveModifier extends EntityModifier {
    private final float[] xs, ys;

    public CubicBezierCurveMoveModifier(float duration, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        super(duration, null);
        xs = new float[] { x1, x2, x3, x4 };
        ys = new float[] { y1, y2, y3, y4 };
    }

    /** Start, control and end point, with no duration as the project writes it: the same curve as a quadratic one. */
    public CubicBezierCurveMoveModifier(float x1, float y1, float cx, float cy, float x2, float y2, IEntityModifierListener listener) {
        super(DEFAULT_DURATION, listener);
        xs = new float[] { x1, x1 + 2 * (cx - x1) / 3, x2 + 2 * (cx - x2) / 3, x2 };
        ys = new float[] { y1, y1 + 2 * (cy - y1) / 3, y2 + 2 * (cy - y2) / 3, y2 };
    }

    @Override protected void apply(IEntity item, float t) {
        float u = 1 - t, a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
        item.setPosition(a * xs[0] + b * xs[1] + c * xs[2] + d * xs[3], a * ys[0] + b * ys[1] + c * ys[2] + d * ys[3]);
    }
}
