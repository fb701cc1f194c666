/*
 * Shows a detail panel for one entry of GameUtils.records: nickname, ribbon, level icon and level
 * number, medal counts, gold, high and best scores, the gold still needed for the next level, and
 * a percentage read from GameUtils.levelScales. The private constructor loads every texture and
 * the font once and builds all children. Later getInstance calls keep those children and only
 * replace each text and tile index for the new record. Each text is centred by subtracting half
 * its mWidth from a fixed x after its string changes. The exit button closes the scene with
 * back(), and clearInstance makes the next call rebuild and reload everything.
 */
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

final public class LevelDetailScene extends Scene {
	private static LevelDetailScene instance = null;
	
	private TiledTextureRegion ribbonRegion;	
	private TiledTextureRegion levelIconRegion;	
	private TiledTextureRegion levelNumberRegion;	
	private ITextureRegion titleAlertRegion;
	private ITextureRegion exitButtonRegion;	
	private ITextureRegion userInfoRegion;		
	
	/**
	 * Set only by the constructor; the refresh branch of getInstance reads its own index argument
	 * and leaves this field as it was.
	 */
	private int recordIndex = 0;
	
	/**
	 * Used only by the three medal counts; the other texts use GameUtils.defaultFont.
	 */
	private BitmapFont font;
	
	private Rectangle background;
	
	private AnimatedSprite ribbonSprite;
	private AnimatedSprite levelIconSprite;
	private AnimatedSprite levelNumberSprite;
	
	private Text goldMedalText;
	private Text silverMedalText;
	private Text bronzeMedalText;
	private Text nicknameText;	
	private Text goldText;
	private Text highScoreText;
	private Text bestScoreText;
	private Text nextLevelText;
	private Text percentText;
	
	/**
	 * Returns the shared scene filled from GameUtils.records.get(index). Until clearInstance is
	 * called, any new index is applied by overwriting the existing children rather than by
	 * building a new scene.
	 */
	public static LevelDetailScene getInstance(int index)
	{
		if(instance == null) {
			instance = new LevelDetailScene(index);
		}
		else{
			// index must name an existing entry in GameUtils.records, since every line of this
			// branch reads it.
			instance.nicknameText.setText(GameUtils.records.get(index).nickname);
			// Centres horizontally on x = 240 by subtracting half of mWidth, e.g. an mWidth of 100 puts the
			// text at x = 190. The text is set first so that mWidth is read after the change.
			instance.nicknameText.setPosition(240 - instance.nicknameText.mWidth/2, 160);
			
			// Integer division groups levels in threes: level 7 gives 7/3 = 2, so tile 2 of the
			// ribbon and of the icon sheet, while the number sprite below uses tile 7 directly.
			instance.ribbonSprite.mCurrentTileIndex = GameUtils.records.get(index).level/3;
			
			instance.levelIconSprite.mCurrentTileIndex = GameUtils.records.get(index).level/3;
			
			instance.levelNumberSprite.mCurrentTileIndex = GameUtils.records.get(index).level;
			
			// Each count becomes a string by concatenation and is re-centred on x 280, 345 or 414
			// at y 515, the same spots the constructor uses.
			instance.goldMedalText.setText(""+GameUtils.records.get(index).goldMedalCount);
			instance.goldMedalText.setPosition(280 - instance.goldMedalText.mWidth/2,515);
			instance.silverMedalText.setText(""+GameUtils.records.get(index).silverMedalCount);
			instance.silverMedalText.setPosition(345 - instance.silverMedalText.mWidth/2,515);			
			instance.bronzeMedalText.setText(""+GameUtils.records.get(index).bronzeMedalCount);
			instance.bronzeMedalText.setPosition(414 - instance.bronzeMedalText.mWidth/2,515);
			
			instance.goldText.setText(GameUtils.formatNumber(GameUtils.records.get(index).gold));
			instance.goldText.setPosition(150 - instance.goldText.mWidth/2,325);
			
			instance.highScoreText.setText(GameUtils.formatNumber(GameUtils.records.get(index).highscore));
			instance.highScoreText.setPosition(150 - instance.highScoreText.mWidth/2,492);
			
			// Shows the larger of lastWeekHighscore and highscore: 1200 and 900 give 1200, 900 and
			// 1200 give 1200, and equal values give that value.
			instance.bestScoreText.setText(GameUtils.formatNumber(GameUtils.records.get(index).lastWeekHighscore < GameUtils.records.get(index).highscore ? GameUtils.records.get(index).highscore : GameUtils.records.get(index).lastWeekHighscore));
			instance.bestScoreText.setPosition(150 - instance.bestScoreText.mWidth/2,534);
				
			// The figure from amountToNextLevel for the record's gold is formatted and followed by
			// " Gold".
			instance.nextLevelText.setText(GameUtils.formatNumber(GameUtils.amountToNextLevel((GameUtils.records.get(index).gold)))+" Gold");
			instance.nextLevelText.setPosition(150 - instance.nextLevelText.mWidth/2,378);
			
			// The scale for the record's level is multiplied by 100 and cast to int, which
			// truncates: 0.375 becomes 37.5, then 37, shown as "37 %".
			instance.percentText.setText((int)(GameUtils.levelScales[(GameUtils.levelForValue(GameUtils.records.get(index).gold))]*100)+" %");
			instance.percentText.setPosition(150 - instance.percentText.mWidth/2,421);
					
		}			
		return instance;
	}
	
	public static void clearInstance()
	{
		instance = null;
	}
	
	/**
	 * Loads every texture and the font, then builds all children for the given index. This is
	 * reached only through getInstance.
	 */
	private LevelDetailScene(int index) {
		// These 64 by 64 sizes are used only for the exit button atlas.
		final int tileWidth = 64;
		final int tileHeight = 64;
		BitmapTextureAtlas levelTextureAtlas;
		final BitmapTextureAtlas titleAlertTextureAtlas;
		
		
		recordIndex = index;
		
		// The flag set here is in effect while exit_btn.png, level_icon_large.png, level_lvno.png
		// and title_alert.png are read; the ribbon and user info sheets are read after it is set
		// to false.
		GameUtils.setTextureFolder(true);		
		
		BitmapTextureAtlas exitTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, tileWidth, tileHeight, TextureOptions.BILINEAR);			
		exitButtonRegion= BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitTextureAtlas, Main.getInstance(), "exit_btn.png");
		exitTextureAtlas.load();
		
		// levelTextureAtlas is reused for three different atlases. Each one gets its own load() call
		// before the variable is reassigned.
		levelTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Cut into 3 columns by 4 rows, 12 tiles, chosen by level/3.
		levelIconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelTextureAtlas, Main.getInstance(), "level_icon_large.png", 3, 4);
		levelTextureAtlas.load();
		
		levelTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256,1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);			
		// Cut into 3 columns by 12 rows, 36 tiles, chosen by the level itself.
		levelNumberRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelTextureAtlas, Main.getInstance(), "level_lvno.png", 3, 12);
		levelTextureAtlas.load();
		
		titleAlertTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);			
		titleAlertRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(titleAlertTextureAtlas, Main.getInstance(), "title_alert.png");
		titleAlertTextureAtlas.load();
				
		
		GameUtils.setTextureFolder(false);	
		
		
		BitmapTextureAtlas ribbonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);			
		// Cut into 4 columns by 3 rows, 12 tiles, chosen by level/3 like the level icon.
		ribbonRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(ribbonTextureAtlas, Main.getInstance(), "level_ribon.png", 4, 3);
		ribbonTextureAtlas.load();
		
		levelTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);			
		userInfoRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(levelTextureAtlas, Main.getInstance(), "user_info.png");
		levelTextureAtlas.load();
		
		
		FontFactory.setAssetBasePath("font/");		
		font = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/font_brown_45.fnt", TextureOptions.BILINEAR_PREMULTIPLYALPHA);	
		font.load();
		
		// Full 480 by 800 translucent cover at 0.8 alpha under the panel.
		background = new Rectangle(0,0,480,800, Main.getInstance().engine.mVertexBufferObjectManager);
		background.i(0);
		background.setAlpha(0.8f);
		attachChild(background);
		
		Sprite titleAlertSprite = new Sprite(3, 112, titleAlertRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		this.attachChild(titleAlertSprite);
		
		Sprite userInfoSprite = new Sprite(39, 216, userInfoRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		this.attachChild(userInfoSprite);
		
		ribbonSprite = new AnimatedSprite(94, 227, ribbonRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		ribbonSprite.mCurrentTileIndex = GameUtils.records.get(recordIndex).level/3;
		this.attachChild(ribbonSprite);
		
		levelIconSprite = new AnimatedSprite(250, 210, levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		levelIconSprite.mCurrentTileIndex = GameUtils.records.get(recordIndex).level/3;
		this.attachChild(levelIconSprite);
		

		levelNumberSprite = new AnimatedSprite(396, 218, levelNumberRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		levelNumberSprite.mCurrentTileIndex = GameUtils.records.get(recordIndex).level;
		this.attachChild(levelNumberSprite);
		
		// Exit button: enlarges while touched and closes the scene on release
		Sprite exitSprite = new Sprite(423, 95, exitButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
			// Armed on ACTION_DOWN and cleared when the touch leaves the button, so only an armed
			// release closes the scene.
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent me, final float pX, final float pY) {
				switch(me.getAction()) {
					case TouchEvent.ACTION_DOWN:
						pressed = true;
						// The 1.1 scale marks the button as pressed; every path that disarms it
						// restores scale 1.
						setScale(1.1f);
						Main.playFx();
					break;
					case TouchEvent.ACTION_UP:
						if(pressed) {
							setScale(1f);
							// Closes this scene; unlike the alert's confirm button, the exit
							// button switches to no other scene.
							LevelDetailScene.this.back();
						}
					break;
					case TouchEvent.ACTION_MOVE:
						// Bounds test in local coordinates: 0 < pX < mWidth and 0 < pY < getHeight(). Dragging
						// back inside re-arms the button.
						if(mWidth > pX && 0 < pX && getHeight() > pY && 0 < pY) {
							pressed = true;
							setScale(1.1f);
						} else {
							pressed = false;
							setScale(1f);
						}
					break;
					case TouchEvent.ACTION_OUTSIDE:
						if(pressed) {
							pressed = false;
							setScale(1f);
						}
				}
				return true;
			}
		};
		
		
		attachChild(exitSprite);
		registerTouchArea(exitSprite);
		

		
		// Binding on down and move keeps sending moves and the release to the exit button after
		// the finger leaves it, which lets its bounds test disarm it. With the scene background
		// off, the translucent rectangle is all that lies over what is drawn behind.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
		mBackgroundEnabled = false;
		
		// The constructor coordinates are provisional: after scaling, setPosition(...) re-centres each stat
		// at x 280, 345 or 414 and y 515.
		goldMedalText = new Text(156, 515, font,""+GameUtils.records.get(recordIndex).goldMedalCount, 10,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		goldMedalText.setScale(0.7f);
		goldMedalText.setPosition(280 - goldMedalText.mWidth/2,515);
		this.attachChild(goldMedalText);
		
		silverMedalText = new Text(239, 515, font,""+GameUtils.records.get(recordIndex).silverMedalCount, 10,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		silverMedalText.setScale(0.7f);
		silverMedalText.setPosition(345 - silverMedalText.mWidth/2,515);
		this.attachChild(silverMedalText);
		
		bronzeMedalText = new Text(323, 515, font,""+GameUtils.records.get(recordIndex).bronzeMedalCount, 10,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		bronzeMedalText.setScale(0.7f);
		bronzeMedalText.setPosition(414 - bronzeMedalText.mWidth/2,515);
		this.attachChild(bronzeMedalText);
		
		
		// The first string is replaced at once by setText with the record's nickname; 255 is the
		// character room for any later nickname.
		nicknameText = new Text(240, 160, GameUtils.defaultFont, "Brightleaf", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		nicknameText.setText(GameUtils.records.get(recordIndex).nickname);
		// Scaled by 1.7 and drawn in black, then centred on x 240 at y 160 from the width of the
		// new string.
		nicknameText.setScale(1.7f);
		nicknameText.setColor(0, 0, 0);
		nicknameText.setPosition(240 - nicknameText.mWidth/2, 160);
		this.attachChild(nicknameText);
		
		// Built empty, then filled with the formatted gold amount and centred on x 150 at y 325,
		// the same place the refresh branch uses.
		goldText = new Text(150, 325, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		goldText.setScale(1.2f);
		goldText.setText(GameUtils.formatNumber(GameUtils.records.get(recordIndex).gold));
		goldText.setColor(0, 0, 0);
		goldText.setPosition(150 - goldText.mWidth/2,325);
		this.attachChild(goldText);
		
		// Built at y 359 but moved to 492 by the setPosition(...) call below, the same place the refresh
		// branch uses.
		highScoreText = new Text(150, 359, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		highScoreText.setScale(1.1f);
		highScoreText.setText(GameUtils.formatNumber(GameUtils.records.get(recordIndex).highscore));
		highScoreText.setColor(0, 0, 0);
		highScoreText.setPosition(150 - highScoreText.mWidth/2,492);
		this.attachChild(highScoreText);
		
		// Built at y 401 but moved to y 534 by setPosition below; the value is the larger of the
		// two scores, as in getInstance.
		bestScoreText = new Text(150, 401, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		bestScoreText.setScale(1.1f);
		bestScoreText.setText(GameUtils.formatNumber(GameUtils.records.get(recordIndex).lastWeekHighscore < GameUtils.records.get(recordIndex).highscore ? GameUtils.records.get(recordIndex).highscore : GameUtils.records.get(recordIndex).lastWeekHighscore));
		bestScoreText.setColor(0, 0, 0);
		bestScoreText.setPosition(150 - bestScoreText.mWidth/2,534);
		this.attachChild(bestScoreText);
		
		// Also built at y 401, then moved to y 378, so it and bestScoreText do not overlap once
		// both are placed.
		nextLevelText = new Text(150, 401, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		nextLevelText.setScale(1.1f);
		nextLevelText.setText(GameUtils.formatNumber(GameUtils.amountToNextLevel((GameUtils.records.get(recordIndex).gold)))+" Gold");
		nextLevelText.setColor(0, 0, 0);
		nextLevelText.setPosition(150 - nextLevelText.mWidth/2,378);
		this.attachChild(nextLevelText);
		
		// Built and kept at y 421; the percentage string is made the same way as in the refresh
		// branch, with truncation to a whole number.
		percentText = new Text(150, 421, GameUtils.defaultFont, "", 255,new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		percentText.setScale(1.1f);
		percentText.setText((int)(GameUtils.levelScales[(GameUtils.levelForValue(GameUtils.records.get(recordIndex).gold))]*100)+" %");
		percentText.setColor(0, 0, 0);
		percentText.setPosition(150 - percentText.mWidth/2,421);
		this.attachChild(percentText);
		
	}



}
