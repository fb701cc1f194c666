/*
 * Keeps one lazily created button with a text label that shows either a m:ss countdown or "MAX".
 * The constructor loads the button texture and builds a touch handler that enlarges the button and
 * its label while pressed and switches to LetterScene on release. It then attaches the label as a
 * child of the sprite. refreshCountdown reads the shared GameUtils.saveData, letterCount and
 * letterTimerSeconds to pick the label text. In the "MAX" case it also asks the current scene to
 * refresh its slots, choosing the scene class from GameUtils.lastSceneName.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.FriendRankScene;
import com.syrator.nabuza.GameScene;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.invitation.LetterScene;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;

public final class CountdownButton {

	/**
	 * Public and static, so any code may replace or clear it; getInstance only builds a new button
	 * when this is null.
	 */
	public static CountdownButton instance;
	public Sprite button;
	private ITextureRegion buttonRegion;
	/**
	 * Read by the sprite's touch handler and by refreshCountdown, but assigned only after the
	 * sprite itself is built below.
	 */
	Text countdownLabel;	
	
	private CountdownButton(){
		GameUtils.setTextureFolder(true);
		// The 128x64 atlas must be large enough for letter_mini_btn.png; the region is carved out
		// first and load() then uploads the atlas.
		BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 64,TextureOptions.BILINEAR);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlas, Main.getInstance(), "letter_mini_btn.png");
		textureAtlas.load();
		
		button = new Sprite(31,80,buttonRegion,Main.getInstance().engine.mVertexBufferObjectManager){
			// Tracks whether the current gesture may still count as a click: set on down, cleared
			// on outside or on a move off the sprite, and checked on up.
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_OUTSIDE:
					{
						if(pressed){
							pressed = false;
							setScale(1.0f);
							
							countdownLabel.setScale(1.0f);
						}
					}
					break;
					case TouchEvent.ACTION_DOWN:
					{
						pressed = true;
						setScale(1.1f);
						
						// The label gets the same getHeight() value as the button in every branch, so
						// change the two together.
						countdownLabel.setScale(1.1f);
						Main.playFx();
					}
					break;
					case TouchEvent.ACTION_MOVE:
					{
						// A move keeps pressed only while the local point lies strictly inside
						// 0..mWidth and 0..getHeight(). Lifting after dragging off therefore does nothing at
						// case 1.
						if( (pTouchAreaLocalX > 0 && pTouchAreaLocalX<mWidth ) && (pTouchAreaLocalY > 0 && pTouchAreaLocalY<getHeight()) ){
							pressed = true;
							setScale(1.1f);
							
							countdownLabel.setScale(1.1f);
						}else{
							pressed = false;
							setScale(1.0f);
							
							countdownLabel.setScale(1.0f);
						}
					}
					break;
					case TouchEvent.ACTION_UP:
					{
						if(pressed){
							pressed = false;
							Main.getInstance().switchScene( LetterScene.getInstance() );
							
							setScale(1.0f);
							
							countdownLabel.setScale(1.0f);
						}
							
					}
					break;
				}
				// Every action is consumed, so touch areas behind the button never see these
				// events.
				return true;
			}
		};
		
		
		// Capacity 10 characters covers "MAX" and every m:ss string up to 600 seconds, which is
		// "10:00".
		countdownLabel = new Text( 24, 51, GameUtils.defaultFont, "MAX", 10, Main.getInstance().engine.mVertexBufferObjectManager);
		countdownLabel.setColor(0.0f, 0.0f, 0.0f);
		// Centres the label on local x 24: for example, a width of 30 gives x 9.
		countdownLabel.setPosition(24-countdownLabel.mWidth/2,51);
		button.attachChild(countdownLabel);
		
	}
	/**
	 * The first call builds the texture and sprite, so Main.getInstance().engine must already
	 * exist.
	 */
	public static CountdownButton getInstance(){
		if(instance == null)
			instance = new CountdownButton();
		
		return instance;
	}
	
	/**
	 * Does nothing until saveData exists. Below 5 tickets it shows 600 minus letterTimerSeconds as m:ss.
	 * For example, letterTimerSeconds 75 gives 525, shown as "8:45", and 595 gives "0:05".
	 */
	public void refreshCountdown(){
		if( GameUtils.saveData != null ){
			if( GameUtils.saveData.letterCount < 5 ){
				int secondsLeft = (60*10) - GameUtils.letterTimerSeconds;
				
				// Seconds are zero-padded to two digits and minutes are not, so 600 prints "10:00"
				// and 65 prints "1:05".
				countdownLabel.setText(secondsLeft/60 + ":" + (secondsLeft%60 < 10 ? ("0"+secondsLeft%60): secondsLeft%60) );
				// The width changes with the text, so the centring is redone after every setText.
				countdownLabel.setPosition(24-countdownLabel.mWidth/2,51);
			}else{
				// At 5 or more tickets letterTimerSeconds is zeroed, so the count restarts from 600 once
				// tickets drop below 5.
				GameUtils.letterTimerSeconds = 0;
				
				countdownLabel.setText("MAX");
				countdownLabel.setPosition(24-countdownLabel.mWidth/2,51);
				
				if( GameUtils.lastSceneName.equals("TestScene")){
					// The cast below runs only after the current scene's simple class name
					// matches, and only when lastSceneName names the matching screen.
					if(  Main.getInstance().engine.currentScene().getClass().getSimpleName().equals(FriendRankScene.class.getSimpleName())){
						((FriendRankScene)Main.getInstance().engine.currentScene()).refreshSlots();
					}
				}else if( GameUtils.lastSceneName.equals("WaitingRoomScene")){
					if(  Main.getInstance().engine.currentScene().getClass().getSimpleName().equals(GameScene.class.getSimpleName())){
						((GameScene)Main.getInstance().engine.currentScene()).refreshSlots();
					}
				}
			}
		}
	}
	
}
