// Stand-in for AndEngine's StrokeFont: a Font with an outline colour (the project's colour-only form gets a fixed size).
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;
import org.andengine.util.color.Color;

public class StrokeFont extends Font {
    public StrokeFont(FontManager manager, ITexture texture, Typeface typeface, Color color, Color strokeColor) { super(32); }

    public StrokeFont(FontManager manager, ITexture texture, Typeface typeface, float size, int color, int strokeColor) { super(size); }
}
