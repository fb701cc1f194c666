// Stand-in for AndEngine's AlphaModifier: fades the entity from one alpha to another (the project gives no duration, so a fixed one).
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {
    private final float from, to;

    public AlphaModifier(float from, float to) {
        // AndEngine's AlphaModifier has no constructor without a duration; it takes the seconds as
        // its first argument.
        super(DEFAULT_DURATION, null);
        this.from = from; this.to = to;
    }

    @Override protected void apply(IEntity item, float p) { ((Entity) item).setAlpha(from + (to - from) * p); }
}
