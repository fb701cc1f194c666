/*
 * Shows a modal result for a coupon redemption, cached as one Scene. show builds the scene on the
 * first call. Later calls rewrite the status, count and publication texts, their colours and
 * positions, the jade icon's visibility and the parent scene on the same instance. The only button
 * calls back(), which relies on mParentScene, so show sets the parent on every call. reset drops
 * the cache so the next show rebuilds everything, textures included.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class CouponResultScene extends Scene {

	/**
	 * Single cached dialog; reset() nulls it so that show constructs a fresh one.
	 */
	private static CouponResultScene instance;

	private AnimatedSprite jadeIcon;

	private TiledTextureRegion buttonRegion;
	private TiledTextureRegion jadeRegion;

	private ITextureRegion boxRegion;
	private Rectangle overlay;

	/**
	 * jadeCount and issuerName only feed the success texts; a failure ignores both.
	 */
	private int jadeCount = 0;
	private String issuerName;
	private Text countText;
	private Text statusText;
	private Text publicationText;
	
	public boolean ready = false;
	private boolean success;

	/**
	 * Lays out the given outcome directly. show repeats the same per-branch layout for later
	 * calls, so any change to one copy must be mirrored in the other.
	 */
	private CouponResultScene(boolean success,Scene parentScene,int count,String name) {

		this.issuerName = name;
		this.success = success;
		this.mParentScene = parentScene;
		this.jadeCount = count;
		
		GameUtils.setTextureFolder(true);
		BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// jade.png is cut into 4 columns by 1 row, and these are the frames jadeIcon cycles
		// through.
		jadeRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "jade.png", 4, 1);
		textureAtlas.load();

		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		boxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlas, Main.getInstance(), "alert_view_box.png");
		textureAtlas.load();

		GameUtils.setTextureFolder(false);
		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The button sheet is cut into 2 by 6, giving 12 tiles; this dialog uses tile 4.
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
		textureAtlas.load();

		/*OverLay*/
		overlay = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
		overlay.i(0);
		overlay.setAlpha(0.8f);
		attachChild(overlay);

		// Centres the box on the 480-wide layout: (480 - 450) / 2 = 15, for a box width of 450.
		attachChild(new Sprite((480 - 450) / 2, 256,boxRegion, Main.getInstance().engine.mVertexBufferObjectManager));

		// This is the only button. A down followed by an up while still pressed runs back() on this
		// scene.
		TiledSprite okButton = new AnimatedSprite(133, 516, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_OUTSIDE:
				{
					if (pressed) {
						pressed = false;
						setScale(1.0f);
					}
				}
				break;
				case TouchEvent.ACTION_DOWN:
				{
					pressed = true;
					setScale(1.1f);
					
					Main.playFx();
				}
				break;
				case TouchEvent.ACTION_MOVE:
				{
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
				case TouchEvent.ACTION_UP:
				{
					if (pressed) {
						
						setScale(1.0f);
						
						// The dialog closes through back() on this scene, which works against the
						// mParentScene that show last set.
						CouponResultScene.this.back();
					}
				}
				break;
				}
				return true;
			}
		};
		
		okButton.mCurrentTileIndex = 4;
		attachChild(okButton);
		// Without registerTouchArea the button would be drawn but receive no touches.
		registerTouchArea(okButton);

		jadeIcon = new AnimatedSprite(85, 365, jadeRegion,Main.getInstance().engine.mVertexBufferObjectManager);
		// Steps through the four jade frames at 200 ms each.
		jadeIcon.animate(200L);

		// Capacity 100 characters per text; the initial position is always overwritten by the
		// branch-specific setPosition calls below.
		countText = new Text( 131, 10, GameUtils.defaultFont, "", 100,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		statusText = new Text( 131, 10, GameUtils.defaultFont, "", 100,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		publicationText = new Text( 131, 10, GameUtils.defaultFont, "", 100,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);

		// The 1.5 scale is set once here, and show never changes it afterwards.
		statusText.setScale(1.5f);
		
		if(this.success){
			statusText.setText(Main.getInstance().getString(R.string.cupon_use_complete));
			statusText.setColor(0.27f, 0.65f, 0);
			
			// A count of 3, for example, shows as "x3" followed by the localised suffix.
			countText.setText("x"+jadeCount+Main.getInstance().getString(R.string.cupon_give_count));
			countText.setColor(0.0f,0.0f,0.0f);
			countText.setScale(1.2f);
			
			// Centres the text on x 240 and y 380 from its current width and height, so this must
			// follow setText.
			countText.setPosition(240 - countText.mWidth/2, 380 - countText.getHeight()/2);
			
			publicationText.setText(Main.getInstance().getString(R.string.cupon_publication)+this.issuerName);
			publicationText.setColor(0.3f,0.3f,0.3f);
			publicationText.setScale(1.0f);
			
			publicationText.setPosition(240 - publicationText.mWidth/2, 460 - countText.getHeight()/2);
			
			attachChild(jadeIcon);
		}else{//Fail
			statusText.setText(Main.getInstance().getString(R.string.cupon_use_fail));
			statusText.setColor(1.0f, 0, 0);
			
			countText.setScale(1.2f);
			countText.setText(Main.getInstance().getString(R.string.cupon_wrong_number));
			countText.setColor(1.0f,0.0f,0.0f);
			
			countText.setPosition(240 - countText.mWidth/2, 400 - countText.getHeight()/2);
			
			// A failure shows no issuer, so the publication line is cleared.
			publicationText.setText("");
			publicationText.setColor(0.0f,0.0f,0.0f);
			publicationText.setScale(1.2f);
			
			publicationText.setPosition(240 - publicationText.mWidth/2, 460 - countText.getHeight()/2);
		}
		
		// Runs for both outcomes, after statusText has received its text, so the centring uses the
		// final width.
		statusText.setPosition(240 - statusText.mWidth/2, 315 - statusText.getHeight()/2);
		

		attachChild(countText);
		attachChild(statusText);
		attachChild(publicationText);
		
		// Front-to-back traversal lets the topmost touch area handle a touch first; with the
		// background disabled, the parent scene stays visible through the overlay.
		this.mOnAreaTouchTraversalFrontToBack = true;
		this.mBackgroundEnabled = false;
	}
	
	/**
	 * Each call overwrites success, parent, count and name before relabelling, so nothing from the
	 * previous outcome survives except the jade icon's attachment.
	 */
	public static CouponResultScene show(boolean success,Scene parentScene,int count,String name){
		if( instance == null ){
			instance = new CouponResultScene(success,parentScene, count, name);
		}else{
			
			instance.success = success;
			instance.mParentScene = parentScene;
			instance.jadeCount = count;
			instance.issuerName = name;
			
			if (instance.success) {
				// An instance first built for a failure has no jadeIcon attached. It is added here
				// on the first success, and afterwards only setVisible(true) or setVisible(false) is applied.
				if (instance.jadeIcon.getParent() == null)
					instance.attachChild(instance.jadeIcon);

				instance.jadeIcon.setVisible(true);
				instance.statusText.setText(Main.getInstance().getString(R.string.cupon_use_complete));
				instance.statusText.setColor(0.27f, 0.65f, 0);
				
				instance.countText.setText("x"+ instance.jadeCount+Main.getInstance().getString(R.string.cupon_give_count));
				instance.countText.setColor(0.0f,0.0f,0.0f);
				instance.countText.setScale(1.2f);
				
				instance.countText.setPosition(240 - instance.countText.mWidth/2, 380 - instance.countText.getHeight()/2);
				
				instance.publicationText.setText(Main.getInstance().getString(R.string.cupon_publication)+instance.issuerName);
				instance.publicationText.setColor(0.3f,0.3f,0.3f);
				instance.publicationText.setScale(1.0f);
				
				instance.publicationText.setPosition(240 - instance.publicationText.mWidth/2, 460 - instance.countText.getHeight()/2);
				
			} else {// Fail
				// Hiding is enough here: an icon that was never attached stays detached, and one
				// that was attached is kept for the next success.
				instance.jadeIcon.setVisible(false);
				instance.statusText.setText(Main.getInstance().getString(R.string.cupon_use_fail));
				instance.statusText.setColor(1.0f, 0, 0);
				
				instance.countText.setScale(1.2f);
				instance.countText.setText(Main.getInstance().getString(R.string.cupon_wrong_number));
				instance.countText.setColor(1.0f,0.0f,0.0f);
				
				instance.countText.setPosition(240 - instance.countText.mWidth/2, 400 - instance.countText.getHeight()/2);
				
				instance.publicationText.setText("");
				instance.publicationText.setColor(0.0f,0.0f,0.0f);
				instance.publicationText.setScale(1.2f);
				
				instance.publicationText.setPosition(240 - instance.publicationText.mWidth/2, 460 - instance.countText.getHeight()/2);

			}
			// The status text is recentred after its new text is set, in both branches.
			instance.statusText.setPosition(240 - instance.statusText.mWidth/2, 315 - instance.statusText.getHeight()/2);
		}
		
		return instance;
	}
	
	/**
	 * After this, the next show rebuilds the scene and loads its three atlases again.
	 */
	public static void reset(){
		instance = null;
	}
	
}
