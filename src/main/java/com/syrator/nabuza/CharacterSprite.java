package com.syrator.nabuza;

import android.graphics.Point;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An animated sprite carrying part sprites, a point and flags. frameIndex starts at -1 while coinKind
 * starts at 0. reset is empty and leaves every field as it is.
 */
final class CharacterSprite extends AnimatedSprite implements Cloneable {
	AnimatedSprite bigMoneySprite, starSprite, bombSprite, goldXSprite;
	AnimatedSprite clearSprite;
	boolean hasBomb = false;
	Point cell;
	int frameIndex = -1;
	boolean selected = false;
	boolean hasCoin = false;
	int coinKind = 0;
	boolean linkable = false;
	boolean inCoinRange = false;
	
	CharacterSprite(float pX, float pY, ITiledTextureRegion textureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, textureRegion, pVertexBufferObjectManager);
	}
	
	static void reset() {
		
	}
}
