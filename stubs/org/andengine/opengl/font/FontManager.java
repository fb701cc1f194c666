// Stand-in for AndEngine's FontManager: passed along to fonts.
package org.andengine.opengl.font;

public class FontManager {
}
