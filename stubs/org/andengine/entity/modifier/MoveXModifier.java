// Stand-in for AndEngine's MoveXModifier: moves the entity's x from one value to another over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveXModifier extends EntityModifier {
    private final float from, to;

    public MoveXModifier(float duration, float from, float to) {
        super(duration, null);
        this.from = from; this.to = to;
    }

    @Override protected void apply(IEntity item, float p) { item.setPosition(from + (to - from) * p, item.getY()); }
}
