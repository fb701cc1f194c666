package com.syrator.nabuza;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Holds a press flag, an int state and a link to another button. reset is empty, so calling it
 * clears none of these.
 */
class AnimatedButtonSprite extends AnimatedSprite {
	private boolean pressed = false;
	int state = 0;
	AnimatedButtonSprite nextButton = null;
	
	AnimatedButtonSprite(float pX, float pY, ITiledTextureRegion textureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, textureRegion, pVertexBufferObjectManager);
	}
	
	static void reset() {
		
	}
}
