/*
 * A sprite at the origin that, once setup runs, carries an icon, a label, extra text, a button and
 * an optional item icon as children.
 */
package com.syrator.nabuza.custom;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public final class MenuItemSprite extends Sprite {
    public Text label;
    public int playerId;

    public MenuItemSprite(ITextureRegion region, VertexBufferObjectManager manager) {
        super(0, 0, region, manager);
    }

    public final void setup(AnimatedSprite icon, Text itemLabel, Text extraInfo, Sprite button, Sprite itemIcon, int id) {
        // The label and id are kept so callers can reach them later.
        label = itemLabel;
        playerId = id;
        attachChild(icon);
        attachChild(label);
        attachChild(extraInfo);
        attachChild(button);
        // Attached last when present, so it draws above the rest.
        if (itemIcon!=null)
            attachChild(itemIcon);
    }
}
