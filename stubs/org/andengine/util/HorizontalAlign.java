// Stand-in for AndEngine's HorizontalAlign: the alignment of a text.
package org.andengine.util;

public enum HorizontalAlign { LEFT, CENTER, RIGHT }
