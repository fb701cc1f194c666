// Stand-in for AndEngine's SpriteBackground: a background showing one sprite (kept, not drawn).
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground implements IBackground {
    public final Sprite sprite;

    public SpriteBackground(Sprite sprite) { this.sprite = sprite; }
}
