// Stand-in for AndEngine's MoveYModifier: moves the entity's y from one value to another over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveYModifier extends EntityModifier {
    private final float from, to;

    public MoveYModifier(float duration, float from, float to) {
        super(duration, null);
        this.from = from; this.to = to;
    }

    @Override protected void apply(IEntity item, float p) { item.setPosition(item.getX(), from + (to - from) * p); }
}
