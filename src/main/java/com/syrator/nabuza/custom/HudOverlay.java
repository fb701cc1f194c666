/*
 * Wraps a background sprite and attaches three text labels to it as children, so they move and
 * draw with it.
 */
package com.syrator.nabuza.custom;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public final class HudOverlay {
    public final Sprite background;

    public HudOverlay(Sprite bg, Text labelOne, Text labelTwo, Text labelThree) {
        background = bg;
        background.attachChild(labelOne);
        background.attachChild(labelTwo);
        background.attachChild(labelThree);
    }
}
