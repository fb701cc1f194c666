// Stand-in for AndEngine's IFont: measures a line of text.
package org.andengine.opengl.font;

public interface IFont {
    float measureText(CharSequence line);
    float getLineHeight();
}
