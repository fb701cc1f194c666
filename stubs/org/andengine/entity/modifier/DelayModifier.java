// Stand-in for AndEngine's DelayModifier: waits the given seconds and changes nothing.
package org.andengine.entity.modifier;

public class DelayModifier extends EntityModifier {
    public DelayModifier(float duration) { super(duration, null); }
}
