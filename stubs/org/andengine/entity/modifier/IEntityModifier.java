// Stand-in for AndEngine's IEntityModifier: a change to an entity that runs with engine time.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier {
    /** A fresh copy that starts from the beginning. */
    IEntityModifier deepCopy();

    /** Advances by up to the given seconds and returns the seconds used. */
    float onUpdate(float seconds, IEntity item);

    interface IEntityModifierListener {
        /**
         * Gets only the item; AndEngine's listener methods also receive the modifier.
         */
        void onModifierStarted(Object item);
        void onModifierFinished(IModifier modifier, Object item);
    }
}
