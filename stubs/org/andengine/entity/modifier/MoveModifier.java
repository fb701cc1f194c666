// Stand-in for AndEngine's MoveModifier: moves the entity in a straight line (the project gives no duration, so a fixed one).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveModifier extends EntityModifier {
    private final float fromX, toX, fromY, toY;

    public MoveModifier(float fromX, float toX, float fromY, float toY) {
        super(DEFAULT_DURATION, null);
        this.fromX = fromX; this.toX = toX; this.fromY = fromY; this.toY = toY;
    }

    @Override protected void apply(IEntity item, float p) { item.setPosition(fromX + (toX - fromX) * p, fromY + (toY - fromY) * p); }
}
