/*
 * Builds the start-up scene: a black background with one full-screen splash image on top. It then
 * constructs GameUtils with the main activity.
 */
package com.syrator.nabuza;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;

final class SplashScene extends Scene {

	private static boolean initialized=false;
	
	SplashScene()
	{
	
	
		mBackground=new Background(0, 0, 0);
	
		
		GameUtils.setTextureFolder(true);
		// Plain bilinear filtering without premultiplied alpha, since the JPEG image has no
		// transparency to blend.
		BitmapTextureAtlas atlas= new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
		TextureRegion splashBG = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, Main.getInstance(), "syrator.jpg");
		atlas.load();
		
		
		final Sprite splashSprite = new Sprite(0, 0, splashBG, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(splashSprite);
		
		
		new GameUtils(Main.getInstance());
		Main.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() 
			{
				
			}
			
		
		});
	}
	
	
}
