/*
 * Shows one cached alert whose integer mode chooses the icon tile, the button layout and what the
 * two buttons do. show builds the scene once and reuses it afterwards through updateMode. On
 * release, ok acts by mode: 4 finishes the activity or turns the dialog into mode 11, 5 sends
 * feedback mail, 7 opens a store page and finishes, 16 calls GameUtils.resetAll and finishes, and
 * 11 starts WriteReviewTask. That task calls the server off the UI thread. On a "true" or "false"
 * reply with WRITE_REVIEW unset, it stores the flag, closes the dialog, opens the store page and
 * finishes. Cancel closes the dialog, and in mode 11 it also finishes the activity unless
 * WRITE_REVIEW is set.
 */
package com.syrator.nabuza.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.api.ServerInitializer;
import com.syrator.nabuza.invitation.SettingsScene;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class ReviewAlertScene extends Scene {

	private static ReviewAlertScene instance;
	private  Rectangle overlay;
	
	private AnimatedSprite okButton;
	private AnimatedSprite cancelButton;
	private AnimatedSprite icon;
	
	private TiledTextureRegion buttonRegion;
	private TiledTextureRegion iconRegion;
	private ITextureRegion boxRegion;
	
	/**
	 * Read when ok or cancel is released, so a mode change made before release changes the action
	 * taken.
	 */
	private int mode = 0;
	
	/*
	 *  4: 리뷰권유
	 *  5: 화가나는게이머 -> 메일 앱 실행
	 *  7: 마켓 실행
	 * 11: 리뷰 작성 -> 마켓 실행
	 * 16: 경고 -> 앱을 재시작 하라
	 */

	private ReviewAlertScene(int mode, Scene parentScene) {
		mParentScene = parentScene;
		this.mode = mode;

		GameUtils.setTextureFolder(true);
		BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		boxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlas, Main.getInstance(), "alert_view_box.png");
		textureAtlas.load();

		GameUtils.setTextureFolder(false);
		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
		textureAtlas.load();

		textureAtlas = new BitmapTextureAtlas( Main.getInstance().engine.mTextureManager, 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 3 by 6 tiles give indices 0 to 17, and icon.mCurrentTileIndex is set to the mode.
		iconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "info_alert.png", 3, 6);
		textureAtlas.load();

		overlay = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
		overlay.i(0);
		overlay.setAlpha(0.8f);
		attachChild(overlay);

		attachChild(new Sprite((480 - 450) / 2, 262,boxRegion, Main.getInstance().engine.mVertexBufferObjectManager));

		icon = new AnimatedSprite(80,328,iconRegion,Main.getInstance().engine.mVertexBufferObjectManager);
		// icon.mCurrentTileIndex mirrors mode, here and in updateMode. iconRegion is cut into 3 by 6 tiles, and
		// the highest mode handled is 16.
		icon.mCurrentTileIndex = mode;
		attachChild(icon);

		// Two-button layout puts ok at x 242 and cancel at x 24, both at y 516.
		okButton = new AnimatedSprite(242, 516, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_OUTSIDE: {
					if (pressed) {
						pressed = false;
						setScale(1.0f);
					}
				}
					break;
				case TouchEvent.ACTION_DOWN: {
					pressed = true;
					setScale(1.1f);
					Main.playFx();
				}
					break;
				case TouchEvent.ACTION_MOVE: {
					if ((pTouchAreaLocalX > 0 && pTouchAreaLocalX < mWidth) && (pTouchAreaLocalY > 0 && pTouchAreaLocalY < getHeight())) {
						pressed = true;
						setScale(1.1f);
					} else {
						pressed = false;
						setScale(1.0f);
					}
				}
					break;
				case TouchEvent.ACTION_UP:
				{
					if (pressed) 
					{
						setScale(1.0f);
		
						switch (ReviewAlertScene.this.mode) {
							case 4:{
									// When the review was already written the app simply closes;
									// otherwise the same dialog is relabelled as mode 11 over the
									// current scene.
									if(GameUtils.getBoolPref("WRITE_REVIEW"))
										Main.getInstance().finish();
									else
										ReviewAlertScene.this.updateMode(11, Main.getInstance().engine.currentScene());
								}
								break;
							case 5:
								//Email로 게이머 개소리 보내기
								{
										// The returned instance is discarded; the call is made
										// only for its effect before the static mail method runs.
										SettingsScene.getInstance();
										SettingsScene.sendFeedbackMail();
									ReviewAlertScene.this.back();
								}
								break;
							case 7:
							{
			        		Uri uri = Uri.parse("market://details?id=com.example.puzzlegame");
			        		// An ACTION_VIEW intent hands the store URI to whatever app handles
			        		// it, and then the game activity finishes.
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		Main.getInstance().startActivity(intent);
			        		Main.getInstance().finish();
			        		ReviewAlertScene.this.back();
							}
							break;
							case 16:
							{
									// resetAll runs before finish, so the reset takes effect
									// before the activity closes.
									GameUtils.resetAll();
			        		Main.getInstance().finish();
			        		ReviewAlertScene.this.back();
							}
							break;
							case 11:{
									// The network call runs off the UI thread; the dialog stays up
									// until onPostExecute decides.
									new WriteReviewTask().execute(true);
								}
								break;
							default:
								break;
						}
						
					}
				}
					break;
				}
				return true;
			}
		};
		// Ok uses tile 2 of the button sheet in every mode.
		okButton.mCurrentTileIndex = 2;
		attachChild(okButton);
		registerTouchArea(okButton);

		cancelButton = new AnimatedSprite(24, 516, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_OUTSIDE: {
					if (pressed) {
						pressed = false;
						setScale(1.0f);
					}
				}
					break;
				case TouchEvent.ACTION_DOWN: {
					pressed = true;
					setScale(1.1f);
					Main.playFx();
				}
					break;
				case TouchEvent.ACTION_MOVE: {
					if ((pTouchAreaLocalX > 0 && pTouchAreaLocalX < mWidth)
							&& (pTouchAreaLocalY > 0 && pTouchAreaLocalY < getHeight())) {
						pressed = true;
						setScale(1.1f);
					} else {
						pressed = false;
						setScale(1.0f);
					}
				}
					break;
				case TouchEvent.ACTION_UP: {
					if (pressed) {
						
						setScale(1.0f);
						
						// The dialog is closed before the mode check, so the mode 11 branch below
						// only adds finishing the activity.
						ReviewAlertScene.this.back();
						
						switch (ReviewAlertScene.this.mode) {
							case 11:
							{
									// Cancelling the review prompt closes the app unless a review
									// was already recorded.
									if(!GameUtils.getBoolPref("WRITE_REVIEW")) {
										Main.getInstance().finish();
										ReviewAlertScene.this.back();
									}
							}
							break;
							default:
								ReviewAlertScene.this.back();
						}
					}
				}
					break;
				}
				return true;
			}
		};
		// Same tile rule as updateMode: 11 for mode 11, 3 for every other mode.
		cancelButton.mCurrentTileIndex = mode == 11 ? 11 : 3;
		
		attachChild(cancelButton);
		registerTouchArea(cancelButton);

		// Modes 7 and 16 use a single-button layout, with ok at 240 - mWidth/2 and cancel given
		// setVisible(false). updateMode repeats this rule, so keep both copies the same.
		if(mode == 7 || mode == 16){
			okButton.setPosition(240 - okButton.mWidth/2, 516);
			cancelButton.setVisible(false);
		}else{
			okButton.setPosition(242, 516);
			cancelButton.setVisible(true);
		}
		
		
		mOnAreaTouchTraversalFrontToBack = true;
		mBackgroundEnabled = false;

	}

	/**
	 * Later calls keep the existing sprites and textures and only reconfigure them for the new
	 * mode and parent.
	 */
	public static ReviewAlertScene show(int mode, Scene parentScene){
		if( instance == null ){
			instance = new ReviewAlertScene(mode,parentScene);
		}else{
			instance.updateMode(mode, parentScene);
		}
		
		return instance;
	}
	
	/**
	 * After this, the next show rebuilds the dialog and reloads its three atlases.
	 */
	public static void reset(){
		instance = null;
	}
	
	/**
	 * Changes only mode, parent, icon tile, ok position, and cancel visibility and tile;
	 * everything else keeps its constructor state.
	 */
	private void updateMode(int mode, Scene parentScene){
		
		ReviewAlertScene.this.mode = mode;
		
		ReviewAlertScene.this.mParentScene = parentScene;
		
		ReviewAlertScene.this.icon.mCurrentTileIndex = ReviewAlertScene.this.mode;
		
		if(mode == 7 || mode == 16){
			okButton.setPosition(240 - okButton.mWidth/2, 516);
			cancelButton.setVisible(false);
		}else{
			okButton.setPosition(242, 516);
			cancelButton.setVisible(true);
		}
		
		
		// cancelButton.mCurrentTileIndex is 11 only for mode 11 and 3 for every other mode.
		if(mode == 11){
			cancelButton.mCurrentTileIndex = 11;
		}else{
			cancelButton.mCurrentTileIndex = 3;
		}
	}
	
	/**
	 * Set true in onPreExecute and false again after cancellation or completion.
	 */
	private boolean loading = false;
	private final class WriteReviewTask extends AsyncTask<Boolean, Void, String> {

		@Override
		protected String doInBackground(Boolean... params) {
			
			String res = null;
			// The initializer is constructed and dropped before the client is made, so only its
			// constructor's effects matter.
			new ServerInitializer();
			ServerClient client = new ServerClient();
			client.addParam("token", GameUtils.authToken);
			// The reply is cast to String and may be null, which onPostExecute checks for.
			res =  (String) client.getRequest("/players/write_review/", 137);

			return res;
		}

		@Override
		protected void onCancelled() {
			ReviewAlertScene.this.loading = false;
		}

		
		
		@Override
		protected void onPostExecute(String res) {
			// Only "true" or "false", in any case, counts as an answer; null or any other reply
			// leaves the dialog open.
			if( res != null && ( res.equalsIgnoreCase("true") || res.equalsIgnoreCase("false")) ){
				// If WRITE_REVIEW is already set, an accepted reply changes nothing except
				// clearing loading.
				if(!GameUtils.getBoolPref("WRITE_REVIEW")){
				GameUtils.putBooleanPref("WRITE_REVIEW", true);
				
				ReviewAlertScene.this.back();

				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://market.android.com/details?id=com.example.puzzlegame"));
				Main.getInstance().startActivity(marketIntent);
				
				Main.getInstance().finish();
				}
			}
			// Reached in every outcome, so loading never stays true after the task ends normally.
			ReviewAlertScene.this.loading = false;
		}

		@Override
		protected void onPreExecute() {
			ReviewAlertScene.this.loading = true;
			super.onPreExecute();
		}

		@SuppressWarnings("unused")
		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
	}
	
}
