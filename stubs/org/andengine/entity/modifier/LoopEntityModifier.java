// Stand-in for AndEngine's LoopEntityModifier: repeats a modifier the given number of times, or forever for 0.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
    private final IEntityModifier modifier;
    private final int count;
    private IEntityModifier current;
    private int loops;

    public LoopEntityModifier(IEntityModifier modifier) { this(modifier, 0); }

    public LoopEntityModifier(IEntityModifier modifier, int count) {
        super(0, null);
        this.modifier = modifier.deepCopy();
        this.count = count;
        this.current = modifier.deepCopy();
    }

    @Override protected float step(float seconds, IEntity item) {
        float used = 0;
        while (!done()) {
            float before = used;
            used += current.onUpdate(seconds - used, item);
            if (!current.isFinished()) break;
            loops++;
            current = modifier.deepCopy();
            if (used >= seconds || used == before) break;
        }
        return used;
    }

    /**
     * Counts of 0 or less loop forever here; AndEngine marks endless looping with -1
     * (LOOP_CONTINUOUS).
     */
    @Override protected boolean done() { return count > 0 && loops >= count; }

    @Override public IEntityModifier deepCopy() {
        LoopEntityModifier copy = (LoopEntityModifier) super.deepCopy();
        copy.current = modifier.deepCopy();
        copy.loops = 0;
        return copy;
    }
}
