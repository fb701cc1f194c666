// Stand-in for AndEngine's TextOptions: wrapping and alignment, kept only (nothing is drawn).
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
    /**
     * Keeps neither argument.
     */
    public TextOptions(HorizontalAlign align) { }

    public TextOptions(AutoWrap autoWrap, float width, HorizontalAlign align) { }
}
