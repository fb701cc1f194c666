// Stand-in for AndEngine's SequenceEntityModifier: runs its modifiers one after another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
    private IEntityModifier[] modifiers;
    private int index;

    public SequenceEntityModifier(IEntityModifier... modifiers) { this(null, modifiers); }

    public SequenceEntityModifier(IEntityModifierListener listener, IEntityModifier... modifiers) {
        super(0, listener);
        // An empty list is accepted and finishes at once; AndEngine's sequence modifier throws
        // IllegalArgumentException for it.
        this.modifiers = copies(modifiers);
    }

    @Override protected float step(float seconds, IEntity item) {
        float used = 0;
        while (index < modifiers.length) {
            used += modifiers[index].onUpdate(seconds - used, item);
            if (!modifiers[index].isFinished()) break;
            index++;
        }
        return used;
    }

    @Override protected boolean done() { return index >= modifiers.length; }

    @Override public IEntityModifier deepCopy() {
        SequenceEntityModifier copy = (SequenceEntityModifier) super.deepCopy();
        copy.modifiers = copies(modifiers);
        copy.index = 0;
        return copy;
    }
}
