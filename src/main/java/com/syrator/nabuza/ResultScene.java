/*
 * Shows the end-of-game result screen. It loads its textures and fonts once, submits the score in
 * the background, then counts the score up, bounces in the gold bonus, plays the new-record
 * effects and enables the buttons that lead to the ranking, level-up or next game. show() either
 * creates the single shared instance, whose ScoreSubmitTask builds every entity under the engine
 * lock, or reuses it: it resets flags and sprites, refreshes the texts and adds the reward to the
 * user's gold before submitting again. On success ScoreSubmitTask either runs the reveal itself
 * or, when GameUtils.levelUpShown is set, starts TournamentSubmitTask, which stores a ranking and
 * then runs the same reveal. Both tasks cover the scene with IndicatorScene while they run, and
 * show a ReviewAlertScene when the reply is missing or not accepted.
 */
package com.syrator.nabuza;

import android.os.AsyncTask;

import com.syrator.nabuza.api.ScoreReportApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.api.TournamentApi;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.data.GiftTournamentVolunteerRanking;
import com.syrator.nabuza.data.RankEntry;
import com.syrator.nabuza.data.SectionList;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.ReviewAlertScene;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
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
 * Result screen shown after a game. One instance is kept in instance and reused by show(). The
 * constructor builds it in the background; later calls only refresh texts, flags and gold, then
 * submit again. reset() drops the instance so the next show() builds it anew.
 */
final class ResultScene extends Scene {
	/**
	 * Tiled from gameresult_score (1 column, 3 rows). It rests on tile 0, and on a new record it
	 * cycles tiles 1 and 2.
	 */
	AnimatedSprite scoreSprite;
	/**
	 * Tiled from character (2 columns, 3 rows). It rests on tile 0, and on a new record it loops
	 * tiles 2 to 5.
	 */
	AnimatedSprite characterSprite;
	/**
	 * Created once but attached only by the reveal when the total beats the high score. show() and
	 * a non-record reveal detach it again.
	 */
	AnimatedSprite bestSprite;
	/**
	 * Both buttons stay hidden and unregistered as touch areas until the reveal ends, so they
	 * cannot be tapped during the count-up.
	 */
	AnimatedSprite continueButton;
	AnimatedSprite rankingButton;
	Text scoreText;
	Text bonusText;
	private Text levelBonusText;
	Text highScoreText;
	private Text nextLevelText;
	/**
	 * Set only from a TournamentSubmitTask result. The ranking button appends the player's entry
	 * to it and sorts it before opening RankingScene.
	 */
	SectionList ranking;
	
	private TiledTextureRegion scoreRegion;
	private TiledTextureRegion characterRegion;
	private TiledTextureRegion bestRegion;
	private TiledTextureRegion buttonRegion;
	
	private ITextureRegion barRegion;
	private ITextureRegion titleRegion;
	
	private BitmapFont scoreFont;
	private BitmapFont textFont;
	
	private GiftTournamentVolunteerRanking playerData = new GiftTournamentVolunteerRanking();
	
	private static ResultScene instance;
	/**
	 * Gold reward before any doubling: the total score (score plus level bonus) integer-divided by
	 * 10000.
	 */
	private int bonus = 0;
	/**
	 * Instance used only for sortRanking on the ranking button and sortRecords in the reveal.
	 */
	final GameUtils sorter = new GameUtils();
	
	
	/**
	 * Set by the reveal when the level for the current gold exceeds user.topLevel. It picks
	 * LevelUpScene on continue and is passed on to RankingAlertScene and RankingScene.
	 */
	boolean hasUnlock = false;
	/**
	 * Step of the score count-up, run from 1 to 50. The reveal sets it to 0 when done, and show()
	 * puts it back to 1.
	 */
	int countUp = 1;
	/**
	 * Set by the reveal when a matching record's rank is below saveData.rank. It makes the
	 * continue button open RankingAlertScene first.
	 */
	boolean isNewRecord = false;
	
	/**
	 * When true, the reward that is shown, added to gold and submitted is bonus * 2.
	 */
	private boolean doubleReward = false;
	private boolean submitting = false;
	
	/**
	 * The constructor returns at once. The entities are created later on the task's worker thread,
	 * so every sprite and text field is null until that has run.
	 */
	private ResultScene(boolean doubleReward) {
		this.doubleReward = doubleReward;
		// Total = score + (int)(score * levelScales[level]). Example: score 25000 at a scale of
		// 0.2 gives 25000 + 5000 = 30000, and 30000 / 10000 = 3, so a doubled reward is 6. Any
		// total below 10000 gives 0.
		bonus = (GameUtils.saveData.score + (int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]))/10000;
		
		// Both branches pass true, so the first run always builds the scene before it submits.
		if(GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])> GameUtils.saveData.highScore)
			new ScoreSubmitTask().execute(true);
		else
			new ScoreSubmitTask().execute(true);				
	}
		
	/**
	 * Returns the shared instance at once. On both paths the build, the submit and the reveal are
	 * still pending when the caller switches to it.
	 */
	public static ResultScene show(boolean doubleReward) {
		if(instance == null)
			instance = new ResultScene(doubleReward);
		else {
			// Held in a final local so the Runnable below can reach it.
			final ResultScene result = instance;
			result.doubleReward = doubleReward;
			// The flags are cleared so that only this game's reveal can set them again.
			result.isNewRecord = false;
			result.hasUnlock = false;
			// Cleared so the ranking button falls back to the alert unless a new
			// TournamentSubmitTask result arrives.
			result.ranking = null;
			// Hidden and unregistered again, so the buttons cannot be used until this round's
			// reveal registers them.
			result.continueButton.setVisible(false);
			result.rankingButton.setVisible(false);
			result.unregisterTouchArea(result.continueButton);
        	result.unregisterTouchArea(result.rankingButton);
		
        	// stopAnimation(0) stops the animation and shows tile 0. An idle sprite gets its tile
        	// index set directly.
        	if(result.characterSprite.mAnimationRunning) 
        		result.characterSprite.stopAnimation(0);
        	else 
        		result.characterSprite.mCurrentTileIndex = 0;
        	
        	if(result.scoreSprite.mAnimationRunning) 
        		result.scoreSprite.stopAnimation(0);
        	else result.scoreSprite.mCurrentTileIndex = 0;
        	
        	// Detached through runOnUpdateThread, so the child list is not changed while the
        	// engine is iterating it.
        	if(result.bestSprite.getParent() != null)
        		Main.getInstance().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						result.detachChild(result.bestSprite);
					}
        		});

			// Set back to 1, because the previous reveal left it at 0.
			result.countUp = 1;
			// Uses the same formula as the constructor, with the current score and level. For
			// example, score 8000 at a scale of 0.5 gives 12000 / 10000 = 1.
			result.bonus = (GameUtils.saveData.score + (int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]))/10000;
			
			
			// Parked above the visible area at y -80. The reveal's bounce later moves it down to
			// 345.
			result.bonusText.setText("+" + GameUtils.formatNumber(result.doubleReward ? result.bonus * 2 : result.bonus));
        	result.bonusText.setPosition(334f - result.bonusText.mWidth/2, -80f);
        
        	result.highScoreText.setText(Main.getInstance().getString(R.string.highscore) + " " + GameUtils.formatNumber(GameUtils.saveData.highScore));
        	// Right-aligned so that it ends at x 427. For example, a width of 200 puts it at x
        	// 227.
        	result.highScoreText.setPosition(427f - result.highScoreText.mWidth, 544f);
        	
        	result.scoreText.setText(GameUtils.formatNumber(GameUtils.saveData.score));
        	result.scoreText.setPosition(240f - result.scoreText.mWidth/2, 180f);

        	// The level bonus on its own, for example (int)(25000 * 0.2) = 5000.
        	result.levelBonusText.setText(Main.getInstance().getString(R.string.levelbonus) + " +" + 
        			GameUtils.formatNumber((int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])));
        	result.levelBonusText.setPosition(240f - result.levelBonusText.mWidth/2, 266f);
        	// The reward is added to gold before the submit starts. That way the level sent with
        	// the score and the next-level text both use the new gold. Every show() adds it once
        	// more.
        	GameUtils.saveData.user.gold += result.doubleReward ? result.bonus * 2 : result.bonus;
        	// Computed from the gold that already includes this game's reward.
        	result.nextLevelText.setText(Main.getInstance().getString(R.string.next_level) + " " + GameUtils.formatNumber(GameUtils.amountToNextLevel(GameUtils.saveData.user.gold)) + Main.getInstance().getString(R.string.gold));
        	result.nextLevelText.setPosition(427f - result.nextLevelText.mWidth, 457f);
        	
			// A false parameter skips the build: the task waits one second and then submits.
			if(GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])> GameUtils.saveData.highScore)
				result.new ScoreSubmitTask().execute(false);
			else
				result.new ScoreSubmitTask().execute(false);
		}
		
		return instance;
	}
	
	public static void reset() {
		instance = null;
	}
	
	/**
	 * Runs in the background and returns the server's reply as a string. With a true parameter it
	 * first loads every resource and creates every entity. onPostExecute then starts either the
	 * reveal or TournamentSubmitTask.
	 */
	private final class ScoreSubmitTask extends AsyncTask<Boolean, Void, String> {

		@Override
		protected String doInBackground(Boolean... params) {
			
			// Only the constructor passes true, so the entities below are created once per
			// instance and show() only updates them afterwards. show() reads these fields when
			// reusing the instance, so they stay null until this branch has run.
			if(params[0]) {
			// first run: load the resources and build the scene, holding the engine lock, as the
			// engine already updates this scene
			Main.getInstance().engine.getEngineLock().lock();
			// The finally block releases the engine lock even if an asset or font fails to load,
			// so the engine thread is not left blocked.
			try {
			
			// The four atlases that follow are loaded with setTextureFolder(true). The button and
			// title atlases are loaded after it is set to false.
			GameUtils.setTextureFolder(true);
			
			// 512x1024 atlas cut into a 2 by 3 grid, which gives characterSprite six tiles.
			final BitmapTextureAtlas characterAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			characterRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(characterAtlas, Main.getInstance(), "character.png", 2,3);
			characterAtlas.load();
			
			final BitmapTextureAtlas bestAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// 2 by 1 grid. bestSprite.animate(100L) in the reveal cycles both tiles every 100 ms.
			bestRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bestAtlas, Main.getInstance(), "gameresult_best.png",2,1);
			bestAtlas.load();
			
			final BitmapTextureAtlas scoreAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			scoreRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(scoreAtlas, Main.getInstance(), "gameresult_score.png",1,3);
			scoreAtlas.load();
			
			// The bar and the title are single images, loaded with plain BILINEAR rather than
			// premultiplied alpha.
			final BitmapTextureAtlas barAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR);
			barRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(barAtlas, Main.getInstance(), "boardbar.png");
			barAtlas.load();

			
			GameUtils.setTextureFolder(false);
		
			final BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// 2 by 6 grid, 12 tiles (0 to 11), shared by both buttons. Each button picks its own
			// tile index.
			buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
			buttonAtlas.load();
		
			final BitmapTextureAtlas titleAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
			titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(titleAtlas, Main.getInstance(), "title_gr.png");
			titleAtlas.load();
			
			// The BitmapFonts below are given full "font/..." asset paths.
			FontFactory.setAssetBasePath("font/");
			
			scoreFont = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/rst_score.fnt", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			scoreFont.load();
			
			textFont = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/font_56_brown.fnt", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			textFont.load();
			
			
	    		// The board sprite comes from BackgroundBoard and is used as this scene's
	    		// background.
	    		mBackground = new SpriteBackground(BackgroundBoard.getInstance().sprite);
	    		attachChild(new Sprite(47, 128, titleRegion,Main.getInstance().engine.mVertexBufferObjectManager));
	    		attachChild(new Sprite(5, 586, barRegion,Main.getInstance().engine.mVertexBufferObjectManager));
	    		
	    		scoreSprite = new AnimatedSprite(44,264, scoreRegion, Main.getInstance().engine.mVertexBufferObjectManager);
	    		scoreSprite.mCurrentTileIndex = 0;
	    		attachChild(scoreSprite);
	    		
	    		characterSprite = new AnimatedSprite(20, 314, characterRegion,Main.getInstance().engine.mVertexBufferObjectManager);
				// bestSprite is created here but not attached. Only a new-record reveal attaches
				// it.
				bestSprite = new AnimatedSprite(0,77,bestRegion,Main.getInstance().engine.mVertexBufferObjectManager);
	    		attachChild(characterSprite);
	    		
				// Anonymous subclass, so the button can handle its own touches. The pressed flag
				// remembers whether the finger is still on it since ACTION_DOWN.
				rankingButton = new AnimatedSprite(24,648,buttonRegion,Main.getInstance().engine.mVertexBufferObjectManager) {
	    			
	    			boolean pressed = false;
	    			
	    			@Override
	    			public boolean onAreaTouched(TouchEvent touchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    				 switch (touchEvent.getAction()) {
	    			        // A touch that leaves the area cancels the press and undoes the 1.1
	    			        // scale.
	    			        case 4/*TouchEvent.ACTION_OUTSIDE*/:
	    			        	if(pressed) {
	    			        		 pressed = false;
	    			        		 setScale(1);
	    			        	}
	    			        	break;
	    			        case 0/*TouchEvent.ACTION_DOWN*/:
	    			       	 	pressed = true;
	    			       	 	setScale(1.1f);
	    			       	 	Main.playFx();
	    			        	break;
	    			        // Acts only if the press survived every move. The button unregisters
	    			        // itself first, so a second release cannot open the ranking twice.
	    			        case 1/*TouchEvent.ACTION_UP*/:
	    			        	if(pressed) {
	    			        		GameUtils.currentTrack = 3;
	    			        		setScale(1);
	    			        		ResultScene.this.unregisterTouchArea(ResultScene.this.rankingButton);
	    			        		// The player's entry carries the total score. Gold is written
	    			        		// to both gold and amount.
	    			        		RankEntry playerEntry = new RankEntry();
	    			        		playerEntry.gold = GameUtils.saveData.user.gold;
	    			        		playerEntry.name = GameUtils.saveData.user.nickname;
	    			        		playerEntry.userId = GameUtils.saveData.user.id;
	    			        		playerEntry.score = GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]);
	    			        		playerEntry.amount = GameUtils.saveData.user.gold;
	    			        		
	    			        		// ranking is filled only by TournamentSubmitTask, which runs
	    			        		// only when levelUpShown is set. Otherwise it is null (show()
	    			        		// clears it on reuse), and this alert replaces the ranking screen.
	    			        		if(ranking == null || ranking.sections == null) {
	    			        			ResultScene.this.setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
	    			        			break;
	    			        		}
	    			        		// The player is appended to the server ranking and then sorted
	    			        		// into place.
	    			        		ranking.sections.add(playerEntry);
	    			        		
	    			        		sorter.sortRanking(ranking);
	    			        		
	    			        		// The reveal raises user.level only when levelUpShown is
	    			        		// clear. On the levelUpShown path, which is the only one that
	    			        		// fills ranking, the level is set here instead.
	    			        		GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.user.gold);
	 
	    			        		
	    			        		Main.getInstance().switchScene(RankingScene.getInstance(ranking, isNewRecord, hasUnlock));
	    			        	}
	    			        	break;
	    			        case 2/*TouchEvent.ACTION_MOVE*/:
	    			        	// The press stays only while the local touch point is strictly
	    			        	// inside the button: x between 0 and mWidth, y between 0 and its
	    			        	// height, with both ends excluded.
	    			        	if((mWidth) > pTouchAreaLocalX && 0 < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
	    			        		setScale(1.1f);
	    			        		pressed = true;
	    			        	} else {
	    			        		pressed = false;
	    			        		setScale(1);
	    			        	}
	    			        	break;
	    				 }
	    				// Returns true for every action, so this button consumes all touches it
	    				// receives.
	    				return true;
	    			}
	    			
	    		};
	    		// Tile 6 of the 12-tile button region.
	    		rankingButton.mCurrentTileIndex = 6;
	    		attachChild(rankingButton);
	    		
	    		
	    		
				// Placed at x 242. The reveal moves the ranking button to x 16 so the two sit side
				// by side.
				continueButton= new AnimatedSprite(242,648,buttonRegion,Main.getInstance().engine.mVertexBufferObjectManager) {
	    			
	    			boolean pressed = false;
	    			
	    			@Override
	    			public boolean onAreaTouched(TouchEvent touchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    				 switch (touchEvent.getAction()) {
	    			        case 4/*TouchEvent.ACTION_OUTSIDE*/:
	    			        	if(pressed) {
	    			        		pressed = false;
	    			        		setScale(1);
	    			        	}
	    			        	break;
	    			        case 0/*TouchEvent.ACTION_DOWN*/:
	    			        	pressed = true;
	    			        	setScale(1.1f);
	    			        	Main.playFx();
	    			        	break;
	    			        case 1/*TouchEvent.ACTION_UP*/:
	    			        	if(pressed) {
	    			        		setScale(1);
	    			        		// Both buttons set currentTrack to 3 before leaving this
	    			        		// scene.
	    			        		GameUtils.currentTrack = 3;
	    			        		ResultScene.this.unregisterTouchArea(ResultScene.this.continueButton);
	    			        		// The targets are checked in order: a new record first, then
	    			        		// an unlock, and otherwise straight back to the game.
	    			        		if(ResultScene.this.isNewRecord) 
	    			        			Main.getInstance().switchScene(RankingAlertScene.getInstance(hasUnlock, false));
	    			        		else  {
	    			        			if(ResultScene.this.hasUnlock) {
	    			        				Main.getInstance().switchScene(LevelUpScene.getInstance(false));
	    			        			} else {
	    			        				Main.getInstance().switchScene(GameScene.getInstance());
	    			        				// The music is switched only on the path that returns
	    			        				// directly to GameScene.
	    			        				Main.getInstance().switchMusic(1);
	    			        			}
	    			        		}
	    			        	}
	    			        	break;
	    			        case 2/*TouchEvent.ACTION_MOVE*/:
	    			        	if((mWidth) > pTouchAreaLocalX && 0 < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
	    			        		setScale(1.1f);
	    			        		pressed = true;
	    			        	} else {
	    			        		setScale(1);
	    			        		pressed = false;
	    			        	}
	    			        	break;
	    				 }
	    				return true;
	    			}
	    			
	    		};
	    		// Tile 10 of the 12-tile button region.
	    		continueButton.mCurrentTileIndex = 10;
	    		attachChild(continueButton);
	    		
	    		// With binding on down and move, the button that took ACTION_DOWN keeps receiving
	    		// moves and the release even outside its bounds. That is what lets the MOVE branch
	    		// clear pressed. Front-to-back traversal offers touches to the topmost entity
	    		// first.
	    		mTouchAreaBindingOnActionDownEnabled = true;
	    		mOnAreaTouchTraversalFrontToBack = true;
	    		mTouchAreaBindingOnActionMoveEnabled = true;
	    		
	    		
	    		
	    		// Hidden here and not yet registered as touch areas. Only the reveal registers
	    		// them.
	    		continueButton.setVisible(false);
	    		rankingButton.setVisible(false);
	    		
	    		
	    		// The 10 and 30 passed to Text constructors are AndEngine's character capacity.
	    		// Later setText calls must fit within it.
	    		scoreText = new Text(240,195,textFont,GameUtils.formatNumber(GameUtils.saveData.score),10,new TextOptions(HorizontalAlign.CENTER),Main.getInstance().engine.mVertexBufferObjectManager);
	    		scoreText.setPosition(240f - scoreText.mWidth/2, 180f);
	    		attachChild(scoreText);
	    		
	    		
				// Same formula as the constructor, so the same numbers give the same bonus.
				bonus = (GameUtils.saveData.score + (int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]))/10000;

				
	    		bonusText = new Text(334,355,scoreFont,"+" + GameUtils.formatNumber(doubleReward ? bonus * 2 : bonus), 10, Main.getInstance().engine.mVertexBufferObjectManager);
	    		bonusText.setScale(1.0f);
	    			
	    		// Starts above the visible area at y -150, out of sight until the bounce.
	    		bonusText.setPosition(334f - bonusText.mWidth/2,-150f);
	    		attachChild(bonusText);
	    		
	    		
	    		// Uses the default font in black, centered on x 240 at y 266.
	    		levelBonusText = new Text(226,274,GameUtils.defaultFont, Main.getInstance().getString(R.string.levelbonus) + " +" + 
	    				GameUtils.formatNumber((int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])), 30, Main.getInstance().engine.mVertexBufferObjectManager );
	    		levelBonusText.setScale(1.0f);
	    		levelBonusText.setPosition(240f - levelBonusText.mWidth/2,266f);
	    		levelBonusText.setColor(0,0,0);
	    		attachChild(levelBonusText);
	    		
	    		highScoreText = new Text(427,540,GameUtils.defaultFont, Main.getInstance().getString(R.string.highscore)+ " " +
	    				GameUtils.formatNumber(GameUtils.saveData.highScore),30,new TextOptions(HorizontalAlign.CENTER),Main.getInstance().engine.mVertexBufferObjectManager);
	    			highScoreText.setScale(1.0f);
	    			highScoreText.setColor(0,0,0);
	    			highScoreText.setPosition(427f - highScoreText.mWidth, 544f);
	    			
	    			attachChild(highScoreText);
	    		
	    		
	    		
	    		// On the first run the reward is added here, on the worker thread and under the
	    		// engine lock, before the submit below.
	    		GameUtils.saveData.user.gold += doubleReward ? bonus * 2 : bonus;
	    			
	    		nextLevelText = new Text(427,454,GameUtils.defaultFont, Main.getInstance().getString(R.string.next_level) + " " + GameUtils.formatNumber(GameUtils.amountToNextLevel(GameUtils.saveData.user.gold)) + Main.getInstance().getString(R.string.gold),
	    					30,new TextOptions(HorizontalAlign.CENTER),Main.getInstance().engine.mVertexBufferObjectManager);
	    			nextLevelText.setScale(1.0f);
	    			nextLevelText.setColor(0,0,0);
	    			nextLevelText.setPosition(427f - nextLevelText.mWidth, 457f);
	    				
	    			attachChild(nextLevelText);				
			} finally {
				Main.getInstance().engine.getEngineLock().unlock();
			}
	    
			} else {
				// later runs: short pause before submitting
				try {
					// The later-run pause. An interruption is only printed, and the submit still
					// follows.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			
			String result;
		
			new ScoreReportApi();
			// The score without the level bonus. The level bonus is added to it for the submitted
			// total.
			int baseScore = GameUtils.saveData.score;
			
			// The flag tells whether the total beats the stored high score. highScore is raised
			// only later in the reveal, so here it still holds the previous best. The level sent
			// is the one for gold that already includes this game's reward.
			if(GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])> GameUtils.saveData.highScore)
				result = (String) ScoreReportApi.submitScore(baseScore+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]), doubleReward ? bonus * 2 : bonus, true, GameUtils.levelForValue(GameUtils.saveData.user.gold));
			else 
				result = (String) ScoreReportApi.submitScore(baseScore+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]), doubleReward ? bonus * 2 : bonus, false, GameUtils.levelForValue(GameUtils.saveData.user.gold));
			
	
			// Passed to onPostExecute, which treats anything other than "OK" (in any letter case)
			// as a failure.
			return result;
		}
		
		/**
		 * Cancellation only clears submitting. The indicator scene stays attached.
		 */
		@Override
		protected void onCancelled() {
			submitting = false;
		}
		@Override
		protected void onPostExecute(String result) {
			// A null reply, for example one that could not be read, takes the same failure path as
			// a rejected one.
			if(result == null || !result.equalsIgnoreCase("OK")) {
				 // back() removes the indicator, and 0.3 puts back the overlay alpha that
				 // onPreExecute raised to 1.0.
				 IndicatorScene.getInstance().back();

				 IndicatorScene.getInstance().overlay.setAlpha(0.3f);
				 submitting = false;

								
				 // The alert stands in for the reveal. The buttons stay hidden and unregistered.
				 setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);

					
			} else {
				
				// With levelUpShown, the ranking is fetched first through TournamentSubmitTask.
				// That task then records lastGold, updates GoldButton and runs the same reveal
				// once it has a result.
				if(GameUtils.levelUpShown) {
				
					 // The indicator is closed here, and TournamentSubmitTask's onPreExecute shows
					 // it again at once.
					 IndicatorScene.getInstance().back();
					 IndicatorScene.getInstance().overlay.setAlpha(0.3f);
					 submitting = false;
					 
					// The reveal does not run here. It runs from TournamentSubmitTask once the
					// ranking arrives.
					new TournamentSubmitTask().execute(true);
				
			} else {
			// lastGold is synced to the gold that already includes this game's reward, and
			// GoldButton is updated to show it.
			GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
			GoldButton.getInstance().setAmount(GameUtils.saveData.lastGold);
			IndicatorScene.getInstance().back();
			 IndicatorScene.getInstance().overlay.setAlpha(0.3f);
			 submitting = false;

	
			// The click sound plays only when the SET_FX preference is on.
			if(GameUtils.getBoolPref("SET_FX")) Main.clickSound.play();
	        // Repeating 0.04-second timer. Steps 1 to 50 take about two seconds to count the level
	        // bonus up onto the base score.
	        registerUpdateHandler(new TimerHandler(0.04f, true, new ITimerCallback() {
				
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					// Step n shows score + score * scale * n / 50. For example, 25000 at a scale
					// of 0.2 and step 25 gives 25000 + 2500 = 27500, and step 50 gives the full
					// 30000.
					if(countUp <= 50) {
						
						scoreText.setText(GameUtils.formatNumber(GameUtils.saveData.score + (int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]*countUp/50)));
				    	scoreText.setPosition(240f - scoreText.mWidth/2, 180f);
				    	countUp++;
					} else {
						// Stops the repeating timer after step 50 and parks countUp at 0.
						unregisterUpdateHandler(pTimerHandler);
						countUp = 0;
						 // A one-shot timer that waits half a second, then runs the bonus bounce
						 // and the result checks once.
						 ResultScene.this.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
								
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									
									// The bounce drops the text to 370, rises to 330, drops to
									// 360, rises to 340 and settles at 345, in 0.43 seconds total.
									bonusText.registerEntityModifier(new SequenceEntityModifier(
											new MoveYModifier(0.1f, bonusText.getY(), 370),
											new MoveYModifier(0.1f, 370, 330),
											new MoveYModifier(0.1f, 330, 360),
											new MoveYModifier(0.08f, 360, 340),
											new MoveYModifier(0.05f, 340, 345)));
									
									// Sets the exact final total, so the text does not rely on the
									// last count-up step.
									scoreText.setText(GameUtils.formatNumber(GameUtils.saveData.score + (int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])));
						        	scoreText.setPosition(240f - scoreText.mWidth/2, 180f);
									// This check must come before the high score is raised below.
									// After the raise the total no longer exceeds it.
									if(GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])> GameUtils.saveData.highScore) {
										// The 10000 is the loop count, so the celebration keeps
										// running while the screen stays up. show() stops it.
										characterSprite.animate(new long[] {150,150,150,150}, new int[] {2,3,4,5},10000);
										scoreSprite.animate(new long[] {100,100}, new int[] {1,2},10000);
										Main.getInstance().playBgSound();
										// Attached only if it is not already a child, so a reused
										// scene never attaches it twice.
										if(bestSprite.getParent() == null) {
											bestSprite.animate(100L);

											attachChild(bestSprite);
										}
									} else {
										// Puts both sprites back to tile 0 when there is no new
										// record.
										if(characterSprite.mAnimationRunning) 
											characterSprite.stopAnimation(0);
										else
											characterSprite.mCurrentTileIndex = 0;
										if(scoreSprite.mAnimationRunning) 
											scoreSprite.stopAnimation(0);
										else
											scoreSprite.mCurrentTileIndex = 0;
										
										if(bestSprite.getParent() != null)

											Main.getInstance().runOnUpdateThread(new Runnable() {

												@Override
												public void run() {
							
													detachChild(bestSprite);
												}
								        		
											});

									}
									
									
									// The new best is stored and shown, again right-aligned to x
									// 427.
									if(GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])> GameUtils.saveData.highScore) {
										GameUtils.saveData.highScore = GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]);
										
										highScoreText.setText(Main.getInstance().getString(R.string.highscore)+" "+GameUtils.formatNumber(GameUtils.saveData.highScore));
			 			        		
					    				highScoreText.setPosition(427f - highScoreText.mWidth, 540f);
					    				
										// Only the first record whose phone equals myPhoneNumber
										// gets the new total, and sortRecords runs once for it.
										for(int i=0;i<GameUtils.records.size();i++) {
											if(GameUtils.records.get(i).phoneNumber.equals(GameUtils.myPhoneNumber)) {
												GameUtils.records.get(i).score = GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]);
												sorter.sortRecords();
												break;
											}
										}
										
										
										// Unlike the loop above, this one does not stop at the
										// first match. Every matching record whose level is below
										// saveData.rank sets isNewRecord, and newRank ends
										// up with the last such record's level. isNewRecord sends
										// the continue button to RankingAlertScene.
										for(int z = 0;z< GameUtils.records.size();z++) {
					           					
				    						if(GameUtils.records.get(z).phoneNumber.equals(GameUtils.myPhoneNumber) && GameUtils.records.get(z).rank < GameUtils.saveData.rank) {
				    							GameUtils.newRank = GameUtils.records.get(z).rank;

					    						isNewRecord = true;	
					    						GameUtils.rankingChanged = true;
					    					}
					    				}	
										
									} 
									
									// hasUnlock compares against topLevel, the highest level
									// recorded, and not against the current level.
									if(GameUtils.levelForValue(GameUtils.saveData.user.gold) > GameUtils.saveData.user.topLevel) {
										hasUnlock = true;
									}
									
									// When the level-up screen was not shown, user.level advances
									// to the new level here, so the next game's level bonus uses
									// it. The continue button is handled only in this branch. With
									// levelUpShown, only the ranking button is set up, placed
									// around x 240.
									if(!GameUtils.levelUpShown) {
									GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.user.gold);
									// Moves the ranking button to x 16, left of the continue
									// button at x 242.
									rankingButton.setPosition(16,648);
									
									continueButton.setVisible(true);
									rankingButton.setVisible(true);
									
									ResultScene.this.registerTouchArea(continueButton);
				        			ResultScene.this.registerTouchArea(rankingButton);	
									} else {
										
										// Centers the button on x 240, since it is shown alone
										// here.
										rankingButton.setPosition(240f - rankingButton.mWidth/2,648);
										
										rankingButton.setVisible(true);
										
										ResultScene.this.registerTouchArea(rankingButton);
					        			
									}	
				        			
								}
								
							}));
					}
					
				}
			}));
			
			
		}
		} 
		}

		/**
		 * No progress is published, so this stays empty.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		/**
		 * Runs on the UI thread before doInBackground. It covers the scene with the indicator at
		 * full opacity.
		 */
		@Override
	    protected void onPreExecute() {
			submitting = true;

			IndicatorScene.getInstance().overlay.setAlpha(1.0f);
			setChildScene(IndicatorScene.getInstance(),false,false,true);
	    	super.onPreExecute();
	    }
	}

	/**
	 * Sends the total score to the tournament endpoint and returns the ranking it gets back.
	 * onPostExecute stores it in ranking and runs the same reveal as ScoreSubmitTask.
	 */
	private final class TournamentSubmitTask extends AsyncTask<Boolean, Void, SectionList> {

		@Override
		protected SectionList doInBackground(Boolean... params) {
			new TournamentApi();
			
			// user.level has not been advanced on this path yet, so this total matches the score
			// sent by ScoreSubmitTask.
			int localScore = GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]);
			
			// The request carries the auth token and the total as "highscore". The reply is cast
			// to SectionList.
			ServerClient client = new ServerClient();
			client.addParam("token", GameUtils.authToken);
			client.addParam("highscore", Integer.toString(localScore));
			return (SectionList) client.getRequest("/seven_tournament_volunteers/submit/", 140);
				
		}
		
		@Override
		protected void onCancelled() {
			submitting = false;
		}
		
		@Override
		protected void onPostExecute(SectionList result) {
			// A null ranking, or one with no sections, shows the same alert that a failed score
			// submit shows.
			if(result == null || result.sections.size() == 0) {
				 IndicatorScene.getInstance().back();
				 IndicatorScene.getInstance().overlay.setAlpha(0.3f);
				 submitting = false;
								
				 setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
					
			} else {
				// Stored first, so the ranking button can append the player and open RankingScene
				// later.
				ranking = result;
				 IndicatorScene.getInstance().back();
				 IndicatorScene.getInstance().overlay.setAlpha(0.3f);
				 submitting = false;
				 if(GameUtils.levelUpShown) {
					 SectionList temp = ranking;
				 }
					// Same lastGold and GoldButton sync that ScoreSubmitTask does on its
					// non-tournament path.
					GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
					GoldButton.getInstance().setAmount(GameUtils.saveData.lastGold);
					
					
					if(GameUtils.getBoolPref("SET_FX")) Main.clickSound.play();
			        // Same count-up and reveal as ScoreSubmitTask. ScoreSubmitTask skipped its own
			        // reveal on this path, so countUp still starts from 1.
			        registerUpdateHandler(new TimerHandler(0.04f, true, new ITimerCallback() {
						
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {

							if(countUp <= 50) {
								
								scoreText.setText(GameUtils.formatNumber(GameUtils.saveData.score + (int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]*countUp/50)));
						    	scoreText.setPosition(240f - scoreText.mWidth/2, 180f);
						    	countUp++;
							} else {
								unregisterUpdateHandler(pTimerHandler);
								countUp = 0;
								 ResultScene.this.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
										
										@Override
										public void onTimePassed(TimerHandler pTimerHandler) {
											
											bonusText.registerEntityModifier(new SequenceEntityModifier(
													new MoveYModifier(0.1f, bonusText.getY(), 370),
													new MoveYModifier(0.1f, 370, 330),
													new MoveYModifier(0.1f, 330, 360),
													new MoveYModifier(0.08f, 360, 340),
													new MoveYModifier(0.05f, 340, 345)));
											
											scoreText.setText(GameUtils.formatNumber(GameUtils.saveData.score + (int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])));
								        	scoreText.setPosition(240f - scoreText.mWidth/2, 180f);
											if(GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])> GameUtils.saveData.highScore) {
												characterSprite.animate(new long[] {150,150,150,150}, new int[] {2,3,4,5},10000);
												scoreSprite.animate(new long[] {100,100}, new int[] {1,2},10000);
												Main.getInstance().playBgSound();
												if(bestSprite.getParent() == null) {
													bestSprite.animate(100L);

													attachChild(bestSprite);
												}
											} else {
												if(characterSprite.mAnimationRunning) 
													characterSprite.stopAnimation(0);
												else
													characterSprite.mCurrentTileIndex = 0;
												if(scoreSprite.mAnimationRunning) 
													scoreSprite.stopAnimation(0);
												else
													scoreSprite.mCurrentTileIndex = 0;
												
												if(bestSprite.getParent() != null)

													Main.getInstance().runOnUpdateThread(new Runnable() {

														@Override
														public void run() {
									
															detachChild(bestSprite);
														}
										        		
													});

											}
											
											
											if(GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level])> GameUtils.saveData.highScore) {
												GameUtils.saveData.highScore = GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]);
												
												highScoreText.setText(Main.getInstance().getString(R.string.highscore)+" "+GameUtils.formatNumber(GameUtils.saveData.highScore));
					 			        		
							    				highScoreText.setPosition(427f - highScoreText.mWidth, 540f);
							    				
												for(int i=0;i<GameUtils.records.size();i++) {
													if(GameUtils.records.get(i).phoneNumber.equals(GameUtils.myPhoneNumber)) {
														GameUtils.records.get(i).score = GameUtils.saveData.score+(int)(GameUtils.saveData.score*GameUtils.levelScales[GameUtils.saveData.user.level]);
														sorter.sortRecords();
														break;
													}
												}
												
												
												for(int z = 0;z< GameUtils.records.size();z++) {
							           					
						    						if(GameUtils.records.get(z).phoneNumber.equals(GameUtils.myPhoneNumber) && GameUtils.records.get(z).rank < GameUtils.saveData.rank) {
						    							GameUtils.newRank = GameUtils.records.get(z).rank;
	
							    						isNewRecord = true;	
							    						GameUtils.rankingChanged = true;
							    					}
							    				}	
												
											} 
											
											if(GameUtils.levelForValue(GameUtils.saveData.user.gold) > GameUtils.saveData.user.topLevel) {
												hasUnlock = true;
											}
											
											// The shown code starts this task only when
											// levelUpShown was set. So here the else branch sets
											// up the single centered ranking button.
											if(!GameUtils.levelUpShown) {
											GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.user.gold);
											rankingButton.setPosition(16,648);
											
											continueButton.setVisible(true);
											rankingButton.setVisible(true);
											
											ResultScene.this.registerTouchArea(continueButton);
						        			ResultScene.this.registerTouchArea(rankingButton);	
											} else {
												
												rankingButton.setPosition(240f - rankingButton.mWidth/2,648);
												
												rankingButton.setVisible(true);
												
												ResultScene.this.registerTouchArea(rankingButton);
							        			
											}	
						        			
										}
										
									}));
							}
							
						}
					}));
				
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		/**
		 * Shows the indicator as ScoreSubmitTask does, right after ScoreSubmitTask has closed it.
		 */
		@Override
	    protected void onPreExecute() {
			submitting = true;

			IndicatorScene.getInstance().overlay.setAlpha(1.0f);
			setChildScene(IndicatorScene.getInstance(),false,false,true);
	    	super.onPreExecute();
	    }
	}

}
