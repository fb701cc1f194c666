// Stand-in for AndEngine's MoveByModifier: the project builds it with no arguments, so it changes nothing and ends at once.
package org.andengine.entity.modifier;

public class MoveByModifier extends EntityModifier {
    public MoveByModifier() { super(0, null); }
}
