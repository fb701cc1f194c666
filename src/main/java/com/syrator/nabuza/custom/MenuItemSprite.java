package com.syrator.nabuza.custom;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public final class MenuItemSprite extends Sprite {
    public Text label;
    public int index;

    public MenuItemSprite(ITextureRegion region, VertexBufferObjectManager manager) {
        super(0, 0, region, manager);
    }

    public final void setup(AnimatedSprite font, Text itemLabel, Text extraInfo, Sprite locker, Sprite itemIcon, int itemIndex) {
        label = itemLabel;
        index = itemIndex;
        attachChild(font);
        attachChild(label);
        attachChild(extraInfo);
        attachChild(locker);
        if (itemIcon!=null)
            attachChild(itemIcon);
    }
}
