// Stand-in for AndEngine's RatioResolutionPolicy: passed along in the engine options.
package org.andengine.engine.options.resolutionpolicy;

/**
 * Holds no ratio; AndEngine's policy takes a width and height and sizes the view to their ratio.
 */
public class RatioResolutionPolicy {
}
