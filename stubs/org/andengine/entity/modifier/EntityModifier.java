// Stand-in for AndEngine's EntityModifier: the timed base of the modifiers, firing the listener at start and finish.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Holds a single listener and has no reset, getDuration or getSecondsElapsed, unlike AndEngine's
 * BaseModifier, which offers these along with adding and removing listeners.
 */
public abstract class EntityModifier implements IEntityModifier, Cloneable {
    /** Duration of the modifiers the project builds without one. */
    static final float DEFAULT_DURATION = 0.5f;
    private final float duration;
    private final IEntityModifierListener listener;
    private float elapsed;
    private boolean started, finished;

    protected EntityModifier(float duration, IEntityModifierListener listener) {
        this.duration = duration;
        this.listener = listener;
    }

    public boolean isFinished() { return finished; }

    public float onUpdate(float seconds, IEntity item) {
        if (finished) return 0;
        if (!started) {
            started = true;
            if (listener != null) listener.onModifierStarted(item);
        }
        float used = step(seconds, item);
        if (done()) {
            finished = true;
            if (listener != null) listener.onModifierFinished(this, item);
        }
        return used;
    }

    protected float step(float seconds, IEntity item) {
        float used = Math.max(0, Math.min(seconds, duration - elapsed));
        elapsed += used;
        apply(item, duration <= 0 ? 1 : elapsed / duration);
        return used;
    }

    protected boolean done() { return elapsed >= duration; }

    /** Sets the entity to the state at the given progress, 0 to 1. */
    protected void apply(IEntity item, float progress) { }

    /**
     * Copies by resetting a clone, whereas in AndEngine each modifier class builds its own copy.
     */
    public IEntityModifier deepCopy() {
        try {
            EntityModifier copy = (EntityModifier) clone();
            copy.elapsed = 0;
            copy.started = copy.finished = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    static IEntityModifier[] copies(IEntityModifier[] modifiers) {
        IEntityModifier[] copies = new IEntityModifier[modifiers.length];
        for (int i = 0; i < modifiers.length; i++) copies[i] = modifiers[i].deepCopy();
        return copies;
    }
}
