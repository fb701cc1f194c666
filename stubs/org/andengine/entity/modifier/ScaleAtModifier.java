// Stand-in for AndEngine's ScaleAtModifier: the project builds it with no arguments, so it changes nothing and ends at once.
package org.andengine.entity.modifier;

public class ScaleAtModifier extends EntityModifier {
    public ScaleAtModifier() { super(0, null); }
}
