// Stand-in for AndEngine's Font: a font of a given size; half-width for narrow characters, full width for the rest.
package org.andengine.opengl.font;

public class Font implements IFont {
    private final float size;

    Font(float size) { this.size = size; }

    public float measureText(CharSequence line) {
        float width = 0;
        for (int i = 0; i < line.length(); i++) width += line.charAt(i) < 0x1100 ? size / 2 : size;
        return width;
    }

    public float getLineHeight() { return size; }

    public void load() { }
}
