package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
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

/**
 * One reusable result dialog for a coupon code. show builds it once and then rewrites its texts in
 * place, so textures and children are created only once.
 */
public final class CouponResultScene extends Scene {

	private static CouponResultScene instance;

	private AnimatedSprite jadeIcon;

	private TiledTextureRegion buttonRegion;
	private TiledTextureRegion jadeRegion;

	private ITextureRegion boxRegion;
	private Rectangle overlay;

	private int couponCount = 0;
	private String couponName;
	private Text countText;
	private Text statusText;
	private Text publicationText;
	
	public boolean ready = false;
	private boolean success;

	private CouponResultScene(boolean success,Scene parentScene,int count,String name) {

		this.couponName = name;
		this.success = success;
		this.j_3 = parentScene;
		this.couponCount = count;
		
		// The jade and box images come from one texture folder and the button from the other. The
		// flag must be set before each load.
		GameUtils.setTextureFolder(true);
		BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 128, 32, TextureOptions.f);
		jadeRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas, Main.getInstance(), "jade.png", 4, 1);
		textureAtlas.f();

		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.b);
		boxRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas, Main.getInstance(), "alert_view_box.png");
		textureAtlas.f();

		GameUtils.setTextureFolder(false);
		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.f);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
		textureAtlas.f();

		/*OverLay*/
		overlay = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.i);
		overlay.i(0);
		overlay.h(0.8f);
		b((IEntity) overlay);

		b((IEntity) new Sprite((480 - 450) / 2, 256,boxRegion, Main.getInstance().engine.i));

		// This is the only button. A down followed by an up while still pressed runs G() on this
		// scene.
		TiledSprite sprite = new AnimatedSprite(133, 516, buttonRegion, Main.getInstance().engine.i) {
			boolean pressed = false;

			@Override
			public boolean a(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.d()) {
				case 4: // outside
				{
					if (pressed) {
						pressed = false;
						e(1.0f);
					}
				}
				break;
				case 0: // down
				{
					pressed = true;
					e(1.1f);
					
					Main.playFx();
				}
				break;
				case 2: // move
				{
					if ((pTouchAreaLocalX > 0 && pTouchAreaLocalX < L)
							&& (pTouchAreaLocalY > 0 && pTouchAreaLocalY < e())) {
						pressed = true;
						e(1.1f);
					} else {
						pressed = false;
						e(1.0f);
					}
				}
				break;
				case 1: // up
				{
					if (pressed) {
						
						e(1.0f);
						
						CouponResultScene.this.G();
					}
				}
				break;
				}
				return true;
			}
		};
		
		sprite.X = 4;
		b((IEntity) sprite);
		a((ITouchArea) sprite);

		jadeIcon = new AnimatedSprite(85, 365, jadeRegion,Main.getInstance().engine.i);
		jadeIcon.a(200L);

		// All three texts start empty at (131, 10) and are placed only after their strings are
		// set. Each holds up to 100 characters.
		countText = new Text( 131, 10, GameUtils.defaultFont, "", 100,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		statusText = new Text( 131, 10, GameUtils.defaultFont, "", 100,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		publicationText = new Text( 131, 10, GameUtils.defaultFont, "", 100,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);

		statusText.e(1.5f);
		
		if(this.success){
			statusText.a(Main.getInstance().getString(R.string.cupon_use_complete));
			statusText.a(0.27f, 0.65f, 0);
			
			// A count of 3 shows "x3" followed by the cupon_give_count string.
			countText.a("x"+couponCount+Main.getInstance().getString(R.string.cupon_give_count));
			countText.a(0.0f,0.0f,0.0f);
			countText.e(1.2f);
			
			// 240 is the middle of the 480-wide overlay, and the offset is taken from the text
			// just set.
			countText.a(240 - countText.L/2, 380 - countText.e()/2);
			
			publicationText.a(Main.getInstance().getString(R.string.cupon_publication)+this.couponName);
			publicationText.a(0.3f,0.3f,0.3f);
			publicationText.e(1.0f);
			
			publicationText.a(240 - publicationText.L/2, 460 - countText.e()/2);
			
			// jadeIcon is added only on success. On failure the constructor never attaches it.
			b((IEntity) jadeIcon);
		}else{//Fail
			statusText.a(Main.getInstance().getString(R.string.cupon_use_fail));
			statusText.a(1.0f, 0, 0);
			
			countText.e(1.2f);
			countText.a(Main.getInstance().getString(R.string.cupon_wrong_number));
			countText.a(1.0f,0.0f,0.0f);
			
			countText.a(240 - countText.L/2, 400 - countText.e()/2);
			
			publicationText.a("");
			publicationText.a(0.0f,0.0f,0.0f);
			publicationText.e(1.2f);
			
			publicationText.a(240 - publicationText.L/2, 460 - countText.e()/2);
		}
		
		// Runs after both branches so that it uses whichever status string was just set.
		statusText.a(240 - statusText.L/2, 315 - statusText.e()/2);
		

		b((IEntity) countText);
		b((IEntity) statusText);
		b((IEntity) publicationText);
		
		this.O = true;
		this.N = false;
	}
	
	/**
	 * On reuse every field is overwritten, and the branches below repeat the constructor's text
	 * rules. Keep the two copies the same.
	 */
	public static CouponResultScene show(boolean success,Scene parentScene,int count,String name){
		if( instance == null ){
			instance = new CouponResultScene(success,parentScene, count, name);
		}else{
			
			instance.success = success;
			instance.j_3 = parentScene;
			instance.couponCount = count;
			instance.couponName = name;
			
			if (instance.success) {
				// An instance first built for a failure has no jadeIcon attached. It is added here
				// on the first success, and afterwards only b(true) or b(false) is applied.
				if (instance.jadeIcon.n() == null)
					instance.b((IEntity) instance.jadeIcon);

				instance.jadeIcon.b(true);
				instance.statusText.a(Main.getInstance().getString(R.string.cupon_use_complete));
				instance.statusText.a(0.27f, 0.65f, 0);
				
				instance.countText.a("x"+ instance.couponCount+Main.getInstance().getString(R.string.cupon_give_count));
				instance.countText.a(0.0f,0.0f,0.0f);
				instance.countText.e(1.2f);
				
				instance.countText.a(240 - instance.countText.L/2, 380 - instance.countText.e()/2);
				
				instance.publicationText.a(Main.getInstance().getString(R.string.cupon_publication)+instance.couponName);
				instance.publicationText.a(0.3f,0.3f,0.3f);
				instance.publicationText.e(1.0f);
				
				instance.publicationText.a(240 - instance.publicationText.L/2, 460 - instance.countText.e()/2);
				
			} else {// Fail
				instance.jadeIcon.b(false);
				instance.statusText.a(Main.getInstance().getString(R.string.cupon_use_fail));
				instance.statusText.a(1.0f, 0, 0);
				
				instance.countText.e(1.2f);
				instance.countText.a(Main.getInstance().getString(R.string.cupon_wrong_number));
				instance.countText.a(1.0f,0.0f,0.0f);
				
				instance.countText.a(240 - instance.countText.L/2, 400 - instance.countText.e()/2);
				
				// Emptied on failure so that a coupon name from an earlier success does not
				// remain.
				instance.publicationText.a("");
				instance.publicationText.a(0.0f,0.0f,0.0f);
				instance.publicationText.e(1.2f);
				
				instance.publicationText.a(240 - instance.publicationText.L/2, 460 - instance.countText.e()/2);

			}
			instance.statusText.a(240 - instance.statusText.L/2, 315 - instance.statusText.e()/2);
		}
		
		return instance;
	}
	
	public static void reset(){
		instance = null;
	}
	
}
