package com.syrator.nabuza;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

/**
 * Singleton overlay that shows one level record. Only the first getInstance call builds it; later
 * calls reuse the same object and rewrite its texts and sprites, so the refresh branch must keep
 * the constructor's positions and formulas in step.
 */
final public class LevelDetailScene extends Scene {
	private static LevelDetailScene instance = null;
	
	private TiledTextureRegion ribbonRegion;	
	private TiledTextureRegion levelIconRegion;	
	private TiledTextureRegion levelNumberRegion;	
	private ITextureRegion titleAlertRegion;
	private ITextureRegion exitButtonRegion;	
	private ITextureRegion userInfoRegion;		
	
	private int levelIndex = 0;
	
	private BitmapFont font;
	
	private Rectangle background;
	
	private AnimatedSprite ribbonSprite;
	private AnimatedSprite levelIconSprite;
	private AnimatedSprite levelNumberSprite;
	
	private Text firstStatText;
	private Text secondStatText;
	private Text thirdStatText;
	private Text titleText;	
	private Text costText;
	private Text maxValueText;
	private Text maxOfKjText;
	private Text goldText;
	private Text percentText;
	
	/**
	 * Returns the shared scene filled from GameUtils.records.get(level). Until clearInstance is
	 * called, any new level is applied by overwriting the existing children rather than by
	 * building a new scene.
	 */
	public static LevelDetailScene getInstance(int level)
	{
		if(instance == null) {
			instance = new LevelDetailScene(level);
		}
		else{
			instance.titleText.a(GameUtils.records.get(level).nickname);
			// Centres horizontally on x = 240 by subtracting half of L, e.g. an L of 100 puts the
			// text at x = 190. The text is set first so that L is read after the change.
			instance.titleText.a(240 - instance.titleText.L/2, 160);
			
			// Integer division: an m of 7 gives 2, and m values 6 to 8 all give 2.
			instance.ribbonSprite.X = GameUtils.records.get(level).level/3;
			
			instance.levelIconSprite.X = GameUtils.records.get(level).level/3;
			
			instance.levelNumberSprite.X = GameUtils.records.get(level).level;
			
			instance.firstStatText.a(""+GameUtils.records.get(level).goldMedalCount);
			instance.firstStatText.a(280 - instance.firstStatText.L/2,515);
			instance.secondStatText.a(""+GameUtils.records.get(level).silverMedalCount);
			instance.secondStatText.a(345 - instance.secondStatText.L/2,515);			
			instance.thirdStatText.a(""+GameUtils.records.get(level).bronzeMedalCount);
			instance.thirdStatText.a(414 - instance.thirdStatText.L/2,515);
			
			instance.costText.a(GameUtils.formatNumber(GameUtils.records.get(level).gold));
			instance.costText.a(150 - instance.costText.L/2,325);
			
			instance.maxValueText.a(GameUtils.formatNumber(GameUtils.records.get(level).highscore));
			instance.maxValueText.a(150 - instance.maxValueText.L/2,492);
			
			// Shows the larger of j and k. If k is 300 and j is 500, it shows 500.
			instance.maxOfKjText.a(GameUtils.formatNumber(GameUtils.records.get(level).coins < GameUtils.records.get(level).highscore ? GameUtils.records.get(level).highscore : GameUtils.records.get(level).coins));
			instance.maxOfKjText.a(150 - instance.maxOfKjText.L/2,534);
				
			instance.goldText.a(GameUtils.formatNumber(GameUtils.amountToNextLevel((GameUtils.records.get(level).gold)))+" Gold");
			instance.goldText.a(150 - instance.goldText.L/2,378);
			
			// The scale is multiplied by 100 and cast to int, which truncates: 0.255 shows as "25
			// %".
			instance.percentText.a((int)(GameUtils.levelScales[(GameUtils.levelForValue(GameUtils.records.get(level).gold))]*100)+" %");
			instance.percentText.a(150 - instance.percentText.L/2,421);
					
		}			
		return instance;
	}
	
	public static void clearInstance()
	{
		instance = null;
	}
	
	/**
	 * Loads every texture and the font, then builds all children for the given level. This is
	 * reached only through getInstance.
	 */
	private LevelDetailScene(int level) {
		final int tileWidth = 64;
		final int tileHeight = 64;
		BitmapTextureAtlas levelTextureAtlas;
		final BitmapTextureAtlas titleIconTextureAtlas;
		
		
		levelIndex = level;
		
		// The four atlases up to the next setTextureFolder(false) load while the flag is true.
		// Moving a load across that call changes which folder setting it loads under.
		GameUtils.setTextureFolder(true);		
		
		BitmapTextureAtlas exitTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, tileWidth, tileHeight, TextureOptions.b);			
		exitButtonRegion= BitmapTextureAtlasTextureRegionFactory.a(exitTextureAtlas, Main.getInstance(), "exit_btn.png");
		exitTextureAtlas.f();
		
		// levelTextureAtlas is reused for three different atlases. Each one gets its own f() call
		// before the variable is reassigned.
		levelTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 1024, 1024, TextureOptions.f);
		levelIconRegion = BitmapTextureAtlasTextureRegionFactory.a(levelTextureAtlas, Main.getInstance(), "level_icon_large.png", 3, 4);
		levelTextureAtlas.f();
		
		levelTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 256,1024, TextureOptions.f);			
		levelNumberRegion = BitmapTextureAtlasTextureRegionFactory.a(levelTextureAtlas, Main.getInstance(), "level_lvno.png", 3, 12);
		levelTextureAtlas.f();
		
		titleIconTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 1024, TextureOptions.b);			
		titleAlertRegion = BitmapTextureAtlasTextureRegionFactory.a(titleIconTextureAtlas, Main.getInstance(), "title_alert.png");
		titleIconTextureAtlas.f();
				
		
		GameUtils.setTextureFolder(false);	
		
		
		BitmapTextureAtlas ribbonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.f);			
		ribbonRegion= BitmapTextureAtlasTextureRegionFactory.a(ribbonTextureAtlas, Main.getInstance(), "level_ribon.png", 4, 3);
		ribbonTextureAtlas.f();
		
		levelTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.f);			
		userInfoRegion = BitmapTextureAtlasTextureRegionFactory.a(levelTextureAtlas, Main.getInstance(), "user_info.png");
		levelTextureAtlas.f();
		
		
		// The font path below already includes "font/", and the factory call runs before the font
		// is created.
		FontFactory.a("font/");		
		font = new BitmapFont(Main.getInstance().engine.j, Main.getInstance().getAssets(), "font/font_brown_45.fnt", TextureOptions.f);	
		font.b();
		
		// Spans the full 480 x 800 area from the origin, behind everything added after it.
		background = new Rectangle(0,0,480,800, Main.getInstance().engine.i);
		background.i(0);
		background.h(0.8f);
		b(background);
		
		Sprite titleAlertSprite = new Sprite(3, 112, titleAlertRegion, Main.getInstance().engine.i);
		this.b(titleAlertSprite);
		
		Sprite userInfoSprite = new Sprite(39, 216, userInfoRegion, Main.getInstance().engine.i);
		this.b(userInfoSprite);
		
		ribbonSprite = new AnimatedSprite(94, 227, ribbonRegion, Main.getInstance().engine.i);
		ribbonSprite.X = GameUtils.records.get(levelIndex).level/3;
		this.b(ribbonSprite);
		
		levelIconSprite = new AnimatedSprite(250, 210, levelIconRegion, Main.getInstance().engine.i);
		levelIconSprite.X = GameUtils.records.get(levelIndex).level/3;
		this.b(levelIconSprite);
		

		levelNumberSprite = new AnimatedSprite(396, 218, levelNumberRegion, Main.getInstance().engine.i);
		levelNumberSprite.X = GameUtils.records.get(levelIndex).level;
		this.b(levelNumberSprite);
		
		// Exit button: enlarges while touched and closes the scene on release
		Sprite exitSprite = new Sprite(423, 95, exitButtonRegion, Main.getInstance().engine.i){
			boolean pressed = false;
			@Override
			public boolean a(final TouchEvent me, final float pX, final float pY) {
				switch(me.d()) {
					case 0:
						pressed = true;
						e(1.1f);
						Main.playFx();
					break;
					case 1:
						// Release closes the scene only if pressed is still set. Dragging outside
						// the bounds (code 2) clears it, so letting go there does nothing.
						if(pressed) {
							e(1f);
							LevelDetailScene.this.G();
						}
					break;
					case 2:
						// Bounds test in local coordinates: 0 < pX < L and 0 < pY < e(). Dragging
						// back inside re-arms the button.
						if(L > pX && 0 < pX && e() > pY && 0 < pY) {
							pressed = true;
							e(1.1f);
						} else {
							pressed = false;
							e(1f);
						}
					break;
					case 4:
						if(pressed) {
							pressed = false;
							e(1f);
						}
				}
				// Returns true for every code, including ones the switch does not handle.
				return true;
			}
		};
		
		
		b(exitSprite);
		a(exitSprite);
		

		
		P = true;
		O = true;
		Q = true;
		N = false;
		
		// The constructor coordinates are provisional: after scaling, a(...) re-centres each stat
		// at x 280, 345 or 414 and y 515.
		firstStatText = new Text(156, 515, font,""+GameUtils.records.get(levelIndex).goldMedalCount, 10,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		firstStatText.e(0.7f);
		firstStatText.a(280 - firstStatText.L/2,515);
		this.b(firstStatText);
		
		secondStatText = new Text(239, 515, font,""+GameUtils.records.get(levelIndex).silverMedalCount, 10,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		secondStatText.e(0.7f);
		secondStatText.a(345 - secondStatText.L/2,515);
		this.b(secondStatText);
		
		thirdStatText = new Text(323, 515, font,""+GameUtils.records.get(levelIndex).bronzeMedalCount, 10,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		thirdStatText.e(0.7f);
		thirdStatText.a(414 - thirdStatText.L/2,515);
		this.b(thirdStatText);
		
		
		titleText = new Text(240, 160, GameUtils.defaultFont, "Brightleaf", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		titleText.a(GameUtils.records.get(levelIndex).nickname);
		titleText.e(1.7f);
		titleText.a(0, 0, 0);
		titleText.a(240 - titleText.L/2, 160);
		this.b(titleText);
		
		costText = new Text(150, 325, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		costText.e(1.2f);
		costText.a(GameUtils.formatNumber(GameUtils.records.get(levelIndex).gold));
		costText.a(0, 0, 0);
		costText.a(150 - costText.L/2,325);
		this.b(costText);
		
		// Built at y 359 but moved to 492 by the a(...) call below, the same place the refresh
		// branch uses.
		maxValueText = new Text(150, 359, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		maxValueText.e(1.1f);
		maxValueText.a(GameUtils.formatNumber(GameUtils.records.get(levelIndex).highscore));
		maxValueText.a(0, 0, 0);
		maxValueText.a(150 - maxValueText.L/2,492);
		this.b(maxValueText);
		
		maxOfKjText = new Text(150, 401, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		maxOfKjText.e(1.1f);
		maxOfKjText.a(GameUtils.formatNumber(GameUtils.records.get(levelIndex).coins < GameUtils.records.get(levelIndex).highscore ? GameUtils.records.get(levelIndex).highscore : GameUtils.records.get(levelIndex).coins));
		maxOfKjText.a(0, 0, 0);
		maxOfKjText.a(150 - maxOfKjText.L/2,534);
		this.b(maxOfKjText);
		
		// Built at y 401 but placed at 378 below. The refresh branch uses the same final position.
		goldText = new Text(150, 401, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		goldText.e(1.1f);
		goldText.a(GameUtils.formatNumber(GameUtils.amountToNextLevel((GameUtils.records.get(levelIndex).gold)))+" Gold");
		goldText.a(0, 0, 0);
		goldText.a(150 - goldText.L/2,378);
		this.b(goldText);
		
		percentText = new Text(150, 421, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		percentText.e(1.1f);
		percentText.a((int)(GameUtils.levelScales[(GameUtils.levelForValue(GameUtils.records.get(levelIndex).gold))]*100)+" %");
		percentText.a(0, 0, 0);
		percentText.a(150 - percentText.L/2,421);
		this.b(percentText);
		
	}



}
