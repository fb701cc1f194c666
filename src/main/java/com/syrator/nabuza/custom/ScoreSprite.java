package com.syrator.nabuza.custom;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Its x is always 46, and only the y is chosen. targetY starts at 0. The texts, badge and itemId
 * are set by callers.
 */
public final class ScoreSprite extends Sprite {
    public AnimatedSprite badge;
    public Text senderText;
    public int itemId;
    public float targetY;
    public Text topText;

    public ScoreSprite(float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(46.0f, pY, pTextureRegion, pVertexBufferObjectManager);
        this.targetY = 0.0f;
    }
}
