// Stand-in for AndEngine's AutoWrap: the wrapping mode of a text.
package org.andengine.entity.text;

/**
 * Only NONE exists here; AndEngine also has WORDS and LETTERS.
 */
public enum AutoWrap { NONE }
