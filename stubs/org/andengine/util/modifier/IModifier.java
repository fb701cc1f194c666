// Stand-in for AndEngine's IModifier: the raw modifier type that listeners are told about.
package org.andengine.util.modifier;

public interface IModifier {
    boolean isFinished();
}
