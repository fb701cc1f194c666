package com.syrator.nabuza;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Holds a press flag, an int cost and a link to another button. reset is empty, so calling it
 * clears none of these.
 */
class AnimatedButtonSprite extends AnimatedSprite {
	private boolean pressed = false;
	int cost = 0;
	AnimatedButtonSprite placedChoice = null;
	
	AnimatedButtonSprite(float pX, float pY, ITiledTextureRegion textureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, textureRegion, pVertexBufferObjectManager);
	}
	
	static void reset() {
		
	}
}
