// Stand-in for AndEngine's Text: holds its string; width (mWidth) and height (getHeight()) follow from the font and the string.
package org.andengine.entity.text;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Shape {
    private final IFont font;
    private CharSequence text;

    /**
     * maxChars and options are ignored, so nothing wraps and long strings never throw; AndEngine's
     * throws OutOfCharactersException past the character limit.
     */
    public Text(float x, float y, IFont font, CharSequence text, int maxChars, TextOptions options, VertexBufferObjectManager manager) {
        super(x, y, 0, 0);
        this.font = font;
        setText(text);
    }

    public Text(float x, float y, IFont font, CharSequence text, int maxChars, VertexBufferObjectManager manager) {
        this(x, y, font, text, maxChars, null, manager);
    }

    public Text(float x, float y, IFont font, CharSequence text, VertexBufferObjectManager manager) {
        this(x, y, font, text, 0, null, manager);
    }

    public Text(IFont font, CharSequence text, TextOptions options, VertexBufferObjectManager manager) {
        this(0, 0, font, text, 0, options, manager);
    }

    public void setText(CharSequence text) {
        this.text = text;
        String[] lines = String.valueOf(text).split("\n", -1);
        float width = 0;
        for (String line : lines) width = Math.max(width, font.measureText(line));
        setWidth(width);
        setHeight(lines.length * font.getLineHeight());
    }

    public CharSequence getText() { return text; }
}
