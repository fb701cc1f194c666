package com.syrator.nabuza;

import android.graphics.Point;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An animated sprite carrying part sprites, a point and flags. frameIndex starts at -1 while level
 * starts at 0. reset is empty and leaves every field as it is.
 */
final class CharacterSprite extends AnimatedSprite implements Cloneable {
	AnimatedSprite headSprite, armSprite, legSprite, bodySprite;
	AnimatedSprite clearSprite;
	boolean active = false;
	Point anchorPoint;
	int frameIndex = -1;
	boolean flipped = false;
	boolean visible = false;
	int level = 0;
	boolean locked = false;
	boolean ready = false;
	
	CharacterSprite(float pX, float pY, ITiledTextureRegion textureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, textureRegion, pVertexBufferObjectManager);
	}
	
	static void reset() {
		
	}
}
