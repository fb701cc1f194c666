// Stand-in for AndEngine's ScreenOrientation: the orientation the engine options ask for.
package org.andengine.engine.options;

/**
 * Only one value here; AndEngine's enum also has landscape and sensor orientations.
 */
public enum ScreenOrientation { PORTRAIT_FIXED }
