package com.syrator.nabuza.custom;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public final class ResultRowSprite extends AnimatedSprite {
    private AnimatedSprite icon;
    private Text leftText;
    private Text rightText;

    public ResultRowSprite(ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(0.0f, 0.0f, pTextureRegion, pVertexBufferObjectManager);
    }

    /**
     * All five entities go to attachChild without null checks, so none may be null. leftIcon and centerText
     * are not kept in fields.
     */
    public final void setup(Text leftLabelText, AnimatedSprite leftIcon, Text rightLabelText, Text centerText, AnimatedSprite rightIcon) {
        this.rightText = rightLabelText;
        this.leftText = leftLabelText;
        this.icon = rightIcon;
        attachChild(this.leftText);
        attachChild(leftIcon);
        attachChild(this.rightText);
        attachChild(centerText);
        attachChild(this.icon);
    }
}
