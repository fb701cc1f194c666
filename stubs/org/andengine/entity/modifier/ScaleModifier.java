// Stand-in for AndEngine's ScaleModifier: scales the entity from one value to another over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends EntityModifier {
    private final float from, to;

    public ScaleModifier(float duration, float from, float to) {
        super(duration, null);
        this.from = from; this.to = to;
    }

    @Override protected void apply(IEntity item, float p) { item.setScale(from + (to - from) * p); }
}
