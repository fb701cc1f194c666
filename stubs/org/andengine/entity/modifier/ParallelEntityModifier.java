// Stand-in for AndEngine's ParallelEntityModifier: runs its modifiers at the same time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
    private IEntityModifier[] modifiers;

    public ParallelEntityModifier(IEntityModifier... modifiers) {
        super(0, null);
        // An empty list is accepted and finishes at once; AndEngine's parallel modifier throws
        // IllegalArgumentException for it.
        this.modifiers = copies(modifiers);
    }

    @Override protected float step(float seconds, IEntity item) {
        float used = 0;
        for (IEntityModifier m : modifiers) used = Math.max(used, m.onUpdate(seconds, item));
        return used;
    }

    @Override protected boolean done() {
        for (IEntityModifier m : modifiers) if (!m.isFinished()) return false;
        return true;
    }

    @Override public IEntityModifier deepCopy() {
        ParallelEntityModifier copy = (ParallelEntityModifier) super.deepCopy();
        copy.modifiers = copies(modifiers);
        return copy;
    }
}
