/*
 * Builds and keeps up a menu scene that lists friend rankings, letter slots and shared menu
 * buttons on top of AndEngine. The constructor only starts NoticeLoadTask; after a one-second
 * delay and a request for the latest notice, its onPostExecute loads every texture and font, finds
 * the player's own record, creates six layer entities and attaches the buttons, slots and a
 * SceneScroller. The scroller builds one row per index through getScene and getSceneCount, and
 * each new row is appended to items, so items and GameUtils.records must stay index-aligned. Later
 * getInstance calls refresh the wait labels and letter slots, re-attach the shared button sprites,
 * and either rebuild the scroller or update the player's row. Invitations keep a six-hour wait per
 * friend, stored as a long preference keyed by phone number; ConfirmTask and FriendListTask switch
 * scenes based on the server's answers.
 */
package com.syrator.nabuza;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.syrator.nabuza.api.ConfirmApi;
import com.syrator.nabuza.api.GoldMallApi;
import com.syrator.nabuza.api.NoticeApi;
import com.syrator.nabuza.api.PushNotifier;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.custom.InfoPanelSprite;
import com.syrator.nabuza.custom.SceneProvider;
import com.syrator.nabuza.custom.SceneScroller;
import com.syrator.nabuza.data.FriendStore;
import com.syrator.nabuza.data.GiftTournamentVolunteerRanking;
import com.syrator.nabuza.data.PlayerInfo;
import com.syrator.nabuza.data.TagList;
import com.syrator.nabuza.data.ThumbList;
import com.syrator.nabuza.dialog.BadgeMenuButton;
import com.syrator.nabuza.dialog.CountBadge;
import com.syrator.nabuza.dialog.CountdownButton;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.dialog.MainMenuButton;
import com.syrator.nabuza.dialog.MidMenuButton;
import com.syrator.nabuza.dialog.NavButton;
import com.syrator.nabuza.dialog.ReviewAlertScene;
import com.syrator.nabuza.dialog.ShopMenuButton;
import com.syrator.nabuza.dialog.SpeedButton;
import com.syrator.nabuza.invitation.InvitationScene;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.StrokeFont;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

/**
 * Singleton scene. Its fonts, regions and sprites are all created in NoticeLoadTask.onPostExecute,
 * not in the constructor. As a SceneProvider it gives the scroller its row count and rows, and as
 * the scene touch listener it forwards every touch to rankPanel.
 */
public class FriendRankScene extends Scene implements SceneProvider, IOnSceneTouchListener
{
	// cooldown between two invitations to the same friend
	private final int SIX_HOURS_MILLIS = 21600000;
	/**
	 * Set true in every task's onPreExecute and set false in its onPostExecute or onCancelled. All
	 * four tasks share this one flag.
	 */
	private boolean loading = false;
	/**
	 * Holds the singleton. getInstance creates it and reset clears it, and the tasks and scroller
	 * read it directly.
	 */
	static FriendRankScene instance;
	
	/**
	 * Scroller that holds one panel per row. getInstance replaces it when the ranking changes, and
	 * onSceneTouchEvent passes it every scene touch.
	 */
	SceneScroller rankPanel;
	/**
	 * These hold sprites owned by the button singletons, such as JewelButton and CountdownButton.
	 * Other scenes can hold the same sprites, so each one is detached before it is attached here.
	 */
	private Sprite countdownButton;
	private Sprite goldButton;
	private Sprite jewelButton;
	private Sprite countBadgeSprite;
	/**
	 * rankButton, letterButton, settingsButton, inviteButton and infoButton go under layer 5, and
	 * goldMallButton, which holds SpeedButton's sprite, goes under layer 4.
	 */
	private AnimatedSprite rankButton;
	private AnimatedSprite letterButton;
	private AnimatedSprite goldMallButton;
	private AnimatedSprite settingsButton;
	private AnimatedSprite inviteButton;
	private AnimatedSprite infoButton;
	
	/**
	 * Brown bitmap font used for the rank number on each row.
	 */
	private BitmapFont font;
	private ITextureRegion boardBarRegion;
	private ITextureRegion letterBarRegion;
	private ITextureRegion letterRegion;
	private ITextureRegion resetRegion;
	/**
	 * Five-frame strips, one down each side of the letter bar, animated at 110 and 120 ms per
	 * frame.
	 */
	private TiledTextureRegion letterCRegion, letterCRRegion;
	/**
	 * Two tiles. getScene uses tile 1 while a friend's six-hour wait runs and tile 0 otherwise.
	 */
	private TiledTextureRegion letterBoxRegion;
	/**
	 * Two tiles: tile 1 marks the player's own row and tile 0 every other row.
	 */
	private TiledTextureRegion rankingBoxRegion;
	/**
	 * 3 columns by 12 rows gives 36 tiles. A record's level is used directly as the tile index, so
	 * levels must fall between 0 and 35.
	 */
	private TiledTextureRegion levelIconRegion;
	/**
	 * Used only for the extra last row, which opens InvitationScene.
	 */
	private TiledTextureRegion addRegion;
	
	private TiledTextureRegion startButtonRegion;	
	
	private final int slotOffset = 0;
	/**
	 * GameUtils instance used to sort the records before rows are built and to store the send time
	 * after a successful invitation.
	 */
	private final GameUtils stateHolder = new GameUtils();
	/**
	 * Five letter-slot sprites created in NoticeLoadTask. getInstance and refreshSlots index all
	 * five, so both need the scene to be fully built.
	 */
	private final Sprite[] slotSprites = new Sprite[5];
	/**
	 * Row of the player's own record, set in getScene; stays 0 if no row matches.
	 */
	int ownRowIndex = 0;
	/**
	 * Panels in the order getScene built them. Element i belongs to GameUtils.records element i,
	 * and the add row comes last.
	 */
	final ArrayList<InfoPanelSprite> items = new ArrayList<>();

    private FriendStore friendStore = new FriendStore();
    private GiftTournamentVolunteerRanking rankStore = new GiftTournamentVolunteerRanking();

	/**
	 * The first call constructs the scene, which only starts loading, so the returned object has
	 * no sprites yet. Every later call runs the refresh below on the existing instance and returns
	 * it.
	 */
	public static FriendRankScene getInstance()
	{
		if(instance == null){
			instance = new FriendRankScene();
		}else{
			// Kept in a final local so the update-thread Runnable below can use it.
			final FriendRankScene scene = instance;
			GameUtils.lastSceneName = "TestScene";
			Main.getInstance().switchMusic(1);
			
			new StringBuilder(" FRIEND SIZE : ").append(GameUtils.records.size());
	
	        // Recomputes each row's wait label from the stored send time. Panels that lack either
	        // statusText or rightIcon are skipped.
	        for (InfoPanelSprite panel : scene.items) {
	        	if(panel.statusText != null && panel.rightIcon != null){
        			// Remaining wait in whole minutes: 21,600,000 ms minus the time since the send
        			// time stored under this panel's key, divided by 60,000. A letter sent two
        			// hours ago gives (21,600,000 - 7,200,000) / 60,000 = 240.
        			final int perMin = (int)((scene.SIX_HOURS_MILLIS - (GameUtils.now() - GameUtils.getLongPref(panel.key))) / 60000L);
        		
	            		// This test uses the remaining milliseconds, not perMin, so a remainder
	            		// under one minute still counts as waiting while perMin is already 0.
	            		if((int)(scene.SIX_HOURS_MILLIS - (GameUtils.now() - GameUtils.getLongPref(panel.key))) > 0){
	            			// Waits over 60 minutes are shown in whole hours by integer division,
	            			// so 119 minutes shows 1. Exactly 60 is still shown in minutes.
	            			if(perMin  > 60){
			            		panel.statusText.setText(((perMin / 60) + Main.getInstance().getString(R.string.per_hour)));
			            	}else if(perMin == 0){
			            		// A wait of less than one full minute still shows as 1 minute,
			            		// never 0.
			            		panel.statusText.setText(("1" + Main.getInstance().getString(R.string.per_min)));
			            	}else{
			            		panel.statusText.setText((perMin + Main.getInstance().getString(R.string.per_min)));
			            	}
	        			}else{
				        	// The wait is over: tile 0 shows the box as ready again, and rightIcon
				        	// is registered so it can be tapped.
				        	panel.rightIcon.mCurrentTileIndex = 0;
	        				panel.showPerHour(false);
	        				scene.registerTouchArea(panel.rightIcon);
	        			}
	        	}
	        }
		
			// Hide all five slots first, then show one per letter up to five. A letterCount of 0
			// or below leaves every slot hidden.
			for(int i = 0; i < 5; i++){
				scene.slotSprites[i].setVisible(false);
			}
			
			for(int i = 0; i < (GameUtils.saveData.letterCount < 5 ? GameUtils.saveData.letterCount : 5); i++){
				scene.slotSprites[i].setVisible(true);
			}
			
			// Letters beyond the five slots go to the badge, so 8 letters show 3. At five or fewer
			// the badge amount is left as it was.
			if(GameUtils.saveData.letterCount > 5){
				CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
				scene.countBadgeSprite.setVisible(true);
			}
			
			// Each button sprite comes from its button class's getInstance(), not from this scene.
			// Both branches end with the same two calls, and detachSelf() is called first only when getParent() is
			// non-null.
			if(scene.countdownButton.getParent() == null){
				scene.attachChild(scene.countdownButton);
				scene.registerTouchArea(scene.countdownButton);
			}else{
				// AndEngine's attachChild throws when the entity already has a parent, so a sprite
				// still hanging on another scene is detached first. Re-attaching also moves it to
				// the end of this scene's children, so it draws above the layers.
				scene.countdownButton.detachSelf();
				scene.attachChild(scene.countdownButton);
				scene.registerTouchArea(scene.countdownButton);
			}

			if(scene.jewelButton.getParent() == null){
				scene.attachChild(scene.jewelButton);
				scene.registerTouchArea(scene.jewelButton);
			}else{
				scene.jewelButton.detachSelf();
				scene.attachChild(scene.jewelButton);
				scene.registerTouchArea(scene.jewelButton);
			}

			if(scene.goldButton.getParent() == null){
				scene.attachChild(scene.goldButton);
				scene.registerTouchArea(scene.goldButton);
			}else{
				scene.goldButton.detachSelf();
				scene.attachChild(scene.goldButton);
				scene.registerTouchArea(scene.goldButton);
			}

			// Unlike the other buttons, the badge is not passed to registerTouchArea(). It is shown only when
			// letterCount exceeds five.
			if(scene.countBadgeSprite.getParent() == null){
				scene.attachChild(scene.countBadgeSprite);
				if(GameUtils.saveData.letterCount<=5){
					scene.countBadgeSprite.setVisible(false);
				}else{
					scene.countBadgeSprite.setVisible(true);
				}
			}else{
				scene.countBadgeSprite.detachSelf();
				scene.attachChild(scene.countBadgeSprite);
				if(GameUtils.saveData.letterCount<=5){
					scene.countBadgeSprite.setVisible(false);
				}else{
					scene.countBadgeSprite.setVisible(true);
				}
			}

			// The menu buttons go under layer 5, which draws over layers 0 to 4.
			if(scene.rankButton.getParent() == null){
				scene.getChildByIndex(5).attachChild(scene.rankButton);
				scene.registerTouchArea(scene.rankButton);
			}else{
				scene.rankButton.detachSelf();
				scene.getChildByIndex(5).attachChild(scene.rankButton);
				scene.registerTouchArea(scene.rankButton);
			}

			if(scene.infoButton.getParent() == null){
				scene.getChildByIndex(5).attachChild(scene.infoButton);
				scene.registerTouchArea(scene.infoButton);
			}else{
				scene.infoButton.detachSelf();
				scene.getChildByIndex(5).attachChild(scene.infoButton);
				scene.registerTouchArea(scene.infoButton);
			}

			if(scene.inviteButton.getParent() == null){
				scene.getChildByIndex(5).attachChild(scene.inviteButton);
				scene.registerTouchArea(scene.inviteButton);
			}else{
				scene.inviteButton.detachSelf();
				scene.getChildByIndex(5).attachChild(scene.inviteButton);
				scene.registerTouchArea(scene.inviteButton);
			}

			if(scene.settingsButton.getParent() == null){
				scene.getChildByIndex(5).attachChild(scene.settingsButton);
				scene.registerTouchArea(scene.settingsButton);
			}else{
				scene.settingsButton.detachSelf();
				scene.getChildByIndex(5).attachChild(scene.settingsButton);
				scene.registerTouchArea(scene.settingsButton);
			}

			// The reward button goes under getChildByIndex(4) with the start button and the slots, and the other
			// menu buttons go under getChildByIndex(5). Indices must stay below six, the number of Entity
			// objects added when the scene is built.
			if(scene.goldMallButton.getParent() == null){
				scene.getChildByIndex(4).attachChild(scene.goldMallButton);
				scene.registerTouchArea(scene.goldMallButton);
			}else{
				scene.goldMallButton.detachSelf();
				scene.getChildByIndex(4).attachChild(scene.goldMallButton);
				scene.registerTouchArea(scene.goldMallButton);
			}

			if(scene.letterButton.getParent() == null){
				scene.getChildByIndex(5).attachChild(scene.letterButton);
				scene.registerTouchArea(scene.letterButton);
			}else{
				scene.letterButton.detachSelf();
				scene.getChildByIndex(5).attachChild(scene.letterButton);
				scene.registerTouchArea(scene.letterButton);
			}
			
			// A ranking change rebuilds the ranking panel. items is cleared so getScene can refill it,
			// and the flag is cleared so this happens once. Otherwise only the row at
			// ownRowIndex is updated, which needs both items and records to hold that index.
			Main.getInstance().runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					if(GameUtils.rankingChanged){
						// rebuild the ranking panel from scratch
						scene.items.clear();
						GameUtils.rankingChanged = false;
						// Starts from the server's rank. getScene sets saveData.rank again when it
						// reaches the player's own row.
						GameUtils.saveData.rank = GameUtils.saveData.user.rank;
						
						// The old scroller is dropped, and the new one asks getScene for every row
						// again. Those rows are appended to items, which is why items was cleared
						// just above.
						scene.rankPanel.detachSelf();
						scene.rankPanel = new SceneScroller(instance, 155, 400);
						scene.getChildByIndex(1).attachChild(scene.rankPanel);								
					}else{
						scene.items.get(scene.ownRowIndex).labelText.setText((GameUtils.formatNumber(GameUtils.records.get(scene.ownRowIndex).score)));						

						// The level is used directly as a levelIconRegion tile, as in getScene.
						scene.items.get(scene.ownRowIndex).leftIcon.mCurrentTileIndex = (GameUtils.records.get(scene.ownRowIndex).level);
					}
	        	}
	        });
		}
		return instance;
	}

	/**
	 * The next getInstance builds a new scene, which reloads every texture and the notice through
	 * NoticeLoadTask.
	 */
	public static void reset() {
		instance = null;
	}
	
    /**
     * A non-empty thumb list opens GoldmallScene. A null or empty one returns to this scene.
     */
    private final class FriendListTask extends AsyncTask{
    	@Override
		protected Object doInBackground(Object... params) {
    		// The inquiry result is handed to onPostExecute, which casts it to ThumbList.
    		GoldMallApi api = new GoldMallApi();
			return api.getGoldMallInquiry();
		}
    	
    	@Override
		protected void onPreExecute() {
			loading = true;
			super.onPreExecute();
		}
    	
    	@Override
		protected void onPostExecute(Object result) {				
    		final ThumbList list = (ThumbList)result;

    		// goldMallInquiryPending is cleared whatever the server answered.
    		GameUtils.goldMallInquiryPending = false;
    		
    		if(list != null && list.thumbs.size() != 0){
    			// Whatever the answer, the scene is switched once and never both.
    			Main.getInstance().switchScene(GoldmallScene.getInstance());
    		}else{
    			// Calls getInstance, so an existing scene goes through the refresh path rather
    			// than being rebuilt.
    			Main.getInstance().switchScene(FriendRankScene.getInstance());
    		}

			loading = false;
		}
    	
    	@Override
		protected void onProgressUpdate(Object[] values) {		}
    	
    	@Override
		protected void onCancelled() {
			// AndEngine's scenes aside, AsyncTask skips onPostExecute after a cancel, so the flag
			// is cleared here instead.
			loading = false;
		}
    }
    
    /**
     * Loads the latest notice in the background, then builds the whole scene in onPostExecute,
     * which AsyncTask runs on the UI thread. None of the scene's sprites, regions or fonts exist
     * before that.
     */
    private final class NoticeLoadTask extends AsyncTask{
    	@Override
		protected Object doInBackground(Object... params) {
            // Runs off the UI thread. The TagList it returns, or null, becomes onPostExecute's
            // argument.
            return fetchLastNotice();
    	}

    	private TagList fetchLastNotice() {
    		try {
    			// Waits one second before the request. An interrupt is only logged, and the
    			// request still goes out.
    			Thread.sleep(1000L);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		new NoticeApi();
    		ServerClient client = new ServerClient();
    		
    		// The auth token is the request's only parameter.
    		client.addParam("token", GameUtils.authToken);
    		client.getClass();
    		return (TagList)client.getRequest("/notices/last/", 149);
    	}
    	
    	@Override
		protected void onPreExecute() {
			// The indicator child scene covers this scene while the notice request runs.
			loading = true;
			
			// Paired with the back() call at the start of onPostExecute.
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}
    	
    	@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {				
    		final TagList lastNotice = (TagList)result;
    		
    		IndicatorScene.getInstance().back();

			new StringBuilder("BLastWeek : ").append(GameUtils.highscoreUnchecked);
    		
	    	// Created before the texture-folder switch. It holds the stroke font's glyphs, which
	    	// come from a Typeface and not from an asset file.
	    	final BitmapTextureAtlas strokeFontTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);
			// Atlases created between setTextureFolder(true) and setTextureFolder(false) load
			// under that setting. A new atlas must go on the right side of this pair.
			GameUtils.setTextureFolder(true);
					
			BitmapTextureAtlas rankingTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    	// Each region is cut from its asset into its atlas, and the atlas is loaded right
	    	// after.
	    	rankingBoxRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(rankingTextureAtlas, Main.getInstance(), "ranking_box.png", 1, 2);
	    	rankingTextureAtlas.load();
	    	
	    	BitmapTextureAtlas letterBoxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    	letterBoxRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(letterBoxTextureAtlas, Main.getInstance(), "letter_box.png", 2, 1); 
	    	letterBoxTextureAtlas.load();
	    	
	    	BitmapTextureAtlas letterBarTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
	    	letterBarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(letterBarTextureAtlas, Main.getInstance(), "letterbar.png");
	    	letterBarTextureAtlas.load();
	    	
	    	BitmapTextureAtlas boardBarTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR);
	    	boardBarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boardBarTextureAtlas, Main.getInstance(), "boardbar.png");
	    	boardBarTextureAtlas.load();
		    
	    	BitmapTextureAtlas letterTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
	    	letterRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(letterTextureAtlas, Main.getInstance(), "letter.png");
	    	letterTextureAtlas.load();
	    	
	    	BitmapTextureAtlas letterCBTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 256, TextureOptions.BILINEAR);
	    	
			BitmapTextureAtlas letterCTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// A 1 by 5 strip, animated in slotCSprite. letter_c_r.png below feeds slotCRSprite the
			// same way.
			letterCRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(letterCTextureAtlas, Main.getInstance(), "letter_c.png", 1, 5);  
			letterCTextureAtlas.load();

			BitmapTextureAtlas letterCRTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			letterCRRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(letterCRTextureAtlas, Main.getInstance(), "letter_c_r.png", 1, 5);  
			letterCRTextureAtlas.load();
			
			GameUtils.setTextureFolder(false);
			
			BitmapTextureAtlas popupTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 128, TextureOptions.BILINEAR);
	    	BitmapTextureAtlasTextureRegionFactory.createFromAsset(popupTextureAtlas, Main.getInstance(), "tournament_event_7.png");				
			popupTextureAtlas.load();
			
			BitmapTextureAtlas levelIconTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// Split into 3 columns and 12 rows, so the tile index runs from 0 to 35.
			levelIconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelIconTextureAtlas, Main.getInstance(), "level_icon.png", 3, 12);
			levelIconTextureAtlas.load();
			
			BitmapTextureAtlas resetTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 32, TextureOptions.BILINEAR);
			resetRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(resetTextureAtlas, Main.getInstance(), "reset.png");
			resetTextureAtlas.load();

			BitmapTextureAtlas addTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
			addRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(addTextureAtlas, Main.getInstance(), "ranking_add.png", 1, 2);
			addTextureAtlas.load();
							
			BitmapTextureAtlas startBtnTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
			// Six frames stacked vertically, played by startButtonSprite.
			startButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(startBtnTextureAtlas, Main.getInstance(), "start_btn.png", 1, 6);
			startBtnTextureAtlas.load();
	    	
	    	FontFactory.setAssetBasePath("font/");
	    	font = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/font_brown_45.fnt", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	        font.load();

	    	// Bold default typeface at size 30, with red fill and red stroke.
	    	final StrokeFont strokeFont = new StrokeFont(Main.getInstance().engine.fontManager, strokeFontTextureAtlas, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 30, Color.RED, Color.RED);
	    	strokeFont.load();			    	
	        	
	    	// Sorting happens before the own-record search and before any row is built. getScene
	    	// shows position + 1 as the rank, so that number follows whatever order sortRecords
	    	// leaves.
	    	stateHolder.sortRecords();
	        	
	    	new StringBuilder("MY P : ").append(GameUtils.myPhoneNumber);
	    	new StringBuilder("MY F SIZE : ").append(GameUtils.records.size());
		
			for (PlayerInfo frd : GameUtils.records) { new StringBuilder("FR : ").append(frd.phoneNumber); }
	        	
			// Takes the first record whose phone number equals this device's number, skipping
			// records with none, and copies its gold into saveData.
			for (PlayerInfo frd : GameUtils.records) {
				if(frd.phoneNumber != null && frd.phoneNumber.equals(GameUtils.myPhoneNumber)){
					GameUtils.saveData.user = frd;
					GameUtils.saveData.lastGold = (frd.gold);
					break;
				}
			}			

			// With no matching record the user is treated as a guest and ReviewAlertScene is shown
			// with 16.
			if(GameUtils.saveData != null && GameUtils.saveData.user != null){
				// The server score of the player's own record becomes the local high score.
				GameUtils.saveData.highScore = GameUtils.saveData.user.score;

				// The jewel button shows the record's jade value and the gold button its gold
				// value.
				JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
				GoldButton .getInstance().setAmount(GameUtils.saveData.user.gold);
			}else{
				// The alert is attached to whichever scene the engine currently shows, which need
				// not be this one while it is still loading.
				GameUtils.serverFailed = true;
		        
				Main.getInstance().engine.currentScene().setChildScene(
		        	ReviewAlertScene.show(
		        		16,
		        		Main.getInstance().engine.currentScene()
		            ), 
            		false, false, true
            	);
	        }

			// Routes scene touches to onSceneTouchEvent, which forwards them to rankPanel.
			mOnSceneTouchListener = FriendRankScene.this;
				
			// six layers for the child entities
	        for (int row = 0; row < 6; row++) attachChild(new Entity());
				
			// Holding five or more letters resets letterTimerSeconds to 0.
			if(GameUtils.saveData.letterCount >= 5){ GameUtils.letterTimerSeconds = 0; }
			
		    // The background is the shared BackgroundBoard sprite.
		    mBackground = new SpriteBackground(BackgroundBoard.getInstance().sprite);	
		    
			// Layer use: 0 holds the letter bar, 1 the rank panel, 4 the start button, slots, side
			// animations and SpeedButton sprite, and 5 the board bar, reset sprite and menu
			// buttons. Layers 2 and 3 stay empty. Later layers draw over earlier ones.
			Sprite boardBarSprite = new Sprite(5, 586, boardBarRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			getChildByIndex(5).attachChild(boardBarSprite);

			Sprite resetSprite = new Sprite(138, 69, resetRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			getChildByIndex(5).attachChild(resetSprite);					

			// The jewel, gold and countdown sprites are attached straight to the scene, after the
			// six layers, so they draw above all of them.
			jewelButton = JewelButton.getInstance().sprite;
				
			if(jewelButton.getParent() == null){
				attachChild(jewelButton);
				registerTouchArea(jewelButton);
			}else{
				jewelButton.detachSelf();
				attachChild(jewelButton);
				registerTouchArea(jewelButton);
			}

			goldButton = GoldButton.getInstance().sprite;
				
			if(goldButton.getParent() == null){
				attachChild(goldButton);
				registerTouchArea(goldButton);
			}else{
				goldButton.detachSelf();
				attachChild(goldButton);
				registerTouchArea(goldButton);
			}

			countdownButton = CountdownButton.getInstance().button;
				
			if(countdownButton.getParent() == null){
				attachChild(countdownButton);
				registerTouchArea(countdownButton);
			}else{
				countdownButton.detachSelf();
				attachChild(countdownButton);
				registerTouchArea(countdownButton);
			}

			countBadgeSprite = CountBadge.getInstance().sprite;
			
			if(countBadgeSprite.getParent() == null){
				attachChild(countBadgeSprite);
				if(GameUtils.saveData.letterCount <= 5){
					countBadgeSprite.setVisible(false);
				}else{
					countBadgeSprite.setVisible(true);
				}
			}else{
				countBadgeSprite.detachSelf();
				attachChild(countBadgeSprite);
				if(GameUtils.saveData.letterCount <= 5){
					countBadgeSprite.setVisible(false);
				}else{
					countBadgeSprite.setVisible(true);
				}
			}
			
			// Attached to layer 0 further down, after the rank panel.
			Sprite letterBar = new Sprite(74, 78, letterBarRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			
			// Anonymous subclass that tracks whether the current touch began on the button and is
			// still over it.
			AnimatedSprite startButtonSprite = new AnimatedSprite(96, 641, startButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
				boolean pressed = false;
				
				@Override
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
					// ACTION_DOWN sets pressed, and ACTION_UP switches to the waiting room only if
					// pressed is still set. A move whose local point fails the range check clears
					// it, so sliding off and releasing does nothing.
					switch(pSceneTouchEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pressed = true;
		    				// Pressing enlarges the button to 1.1 and plays the effect sound.
		    				this.setScale(1.1f);
							Main.playFx();
							return true;
						case MotionEvent.ACTION_UP:
							if(pressed){
								// levelUpShown is set before GameScene is shown.
								GameUtils.levelUpShown = true;
			        			Main.getInstance().switchScene(GameScene.getInstance());
							}
							this.setScale(1.f);
							return true;
						case MotionEvent.ACTION_MOVE:
							// A point counts as inside only when strictly between 0 and the width
							// and height, so the edges count as outside.
							if(this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX	
									&&  this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY){
								pressed = true;
								this.setScale(1.1f);
								return true;
							}
							pressed = false;
							break;
						// Cancel, and ACTION_OUTSIDE while pressed, fall through to setScale(1.f) below.
						// ACTION_OUTSIDE while not pressed returns before it.
						case MotionEvent.ACTION_CANCEL:
							break;
						case MotionEvent.ACTION_OUTSIDE:
							if(pressed){
								pressed = false;
								break;
							}
							return true;
						default:
							// Unlisted actions are consumed without touching scale or pressed.
							return true;
					}
					
					// Reached after a move off the button, a cancel, or an outside event while
					// pressed, and resets the scale.
					this.setScale(1.f);
					return true;
				}
			};				

			startButtonSprite.mCurrentTileIndex = 0;
			// Six durations for six frames, matching the 1 by 6 tiles of start_btn.png, so both
			// arrays must keep that length. The first frame is held 1000 and the others 120 each,
			// 1600 per pass.
			startButtonSprite.animate(new long[]{1000, 120, 120, 120, 120, 120}, new int[]{0, 1, 2, 3, 4, 5});
			
        	// Layer 4 draws over the letter bar on layer 0.
        	getChildByIndex(4).attachChild(startButtonSprite);
			registerTouchArea(startButtonSprite);
				
		    // Relies on getInstance having stored this scene in instance before this callback
		    // runs.
		    rankPanel = new SceneScroller(instance, 155, 400);
		    // The scroller goes on layer 1, under the slots and buttons.
		    getChildByIndex(1).attachChild(rankPanel);

			getChildByIndex(0).attachChild(letterBar);
				
			items.size();
				
			if(items.size() != 0) items.get(0);
				
			// Binding on ACTION_DOWN sends later move and up events of that touch to the area
			// first hit, even once the finger leaves it. This is how the start button sees moves
			// outside its bounds. Front-to-back traversal offers a touch to the topmost area
			// first.
			mTouchAreaBindingOnActionDownEnabled = true;
			mOnAreaTouchTraversalFrontToBack = true;
			mTouchAreaBindingOnActionMoveEnabled = true;
				
			for (int k = 0; k < 5; k++){
				// Slots sit 44 apart from x = 127: 127, 171, 215, 259 and 303.
				slotSprites[k] = new Sprite(127 + (k * 44), 91, letterRegion, Main.getInstance().engine.mVertexBufferObjectManager);
				// Slots sit on layer 4 over the letter bar.
				getChildByIndex(4).attachChild(slotSprites[k]);
			}
				
			// Same hide-all-then-show-up-to-five logic as getInstance and refreshSlots.
			for(int k = 0; k < 5; k++){
				slotSprites[k].setVisible(false);
			}
			
			for(int k = 0; k < (GameUtils.saveData.letterCount < 5 ? GameUtils.saveData.letterCount : 5); k++){
				slotSprites[k].setVisible(true);
			}

			AnimatedSprite slotCSprite = new AnimatedSprite(77, 80, letterCRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			// Loops through the five frames at 110 ms each. The right-hand strip below uses 120
			// ms, so the two sides drift out of step.
			slotCSprite.animate(110L);
			getChildByIndex(4).attachChild(slotCSprite);

			AnimatedSprite slotCRSprite = new AnimatedSprite(342, 80, letterCRRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			slotCRSprite.animate(120L);
			getChildByIndex(4).attachChild(slotCRSprite);

			rankButton = MainMenuButton.getInstance().sprite;
			
			if(rankButton.getParent() == null){
				getChildByIndex(5).attachChild(rankButton);
				registerTouchArea(rankButton);
			}else{
				rankButton.detachSelf();
				getChildByIndex(5).attachChild(rankButton);
				registerTouchArea(rankButton);
			}

			infoButton = NavButton.getInstance().sprite;
			
			if(infoButton.getParent() == null){
				getChildByIndex(5).attachChild(infoButton);
				registerTouchArea(infoButton);
			}else{
				infoButton.detachSelf();
				getChildByIndex(5).attachChild(infoButton);
				registerTouchArea(infoButton);
			}

			inviteButton = ShopMenuButton.getInstance().sprite;
			
			if(inviteButton.getParent() == null){
				getChildByIndex(5).attachChild(inviteButton);
				registerTouchArea(inviteButton);
			}else{
				inviteButton.detachSelf();
				getChildByIndex(5).attachChild(inviteButton);
				registerTouchArea(inviteButton);
			}

			settingsButton = MidMenuButton.getInstance().sprite;
			
			if(settingsButton.getParent() == null){
				getChildByIndex(5).attachChild(settingsButton);
				registerTouchArea(settingsButton);
			}else{
				settingsButton.detachSelf();
				getChildByIndex(5).attachChild(settingsButton);
				registerTouchArea(settingsButton);
			}

			// This sprite goes on layer 4 with the start button and the slots, not on layer 5.
			goldMallButton = SpeedButton.getInstance().sprite;
			
			if(goldMallButton.getParent() == null){
				getChildByIndex(4).attachChild(goldMallButton);
				registerTouchArea(goldMallButton);
			}else{
				goldMallButton.detachSelf();
				getChildByIndex(4).attachChild(goldMallButton);
				registerTouchArea(goldMallButton);
			}
			
			// The letter button is built with the mailbox tag count.
			GameUtils.inboxCount = GameUtils.saveData.inbox.items.size();		
			
			// setCount applies the current count to whichever instance getInstance returned.
			letterButton = BadgeMenuButton.getInstance(GameUtils.inboxCount).sprite;
			BadgeMenuButton.instance.setCount(GameUtils.inboxCount);
			
			if(letterButton.getParent() == null){
				getChildByIndex(5).attachChild(letterButton);
				registerTouchArea(letterButton);
			}else{
				letterButton.detachSelf();
				getChildByIndex(5).attachChild(letterButton);
				registerTouchArea(letterButton);
			}
		

			// startLetterTimer runs only while fewer than five letters are held.
			if(GameUtils.saveData.letterCount < 5) Main.getInstance().startLetterTimer();

			// menuVisible is set once the menu buttons are in place.
			GameUtils.menuVisible = true;
			
			Main.getInstance().switchMusic(1);

			// A notice with at least one tag is shown, and the day and reward checks are skipped
			// for this load.
			if(lastNotice != null && lastNotice.tags != null && lastNotice.tags.size() > 0){
				// Taken from instance, which getInstance set before this callback can run.
				final FriendRankScene scene = instance;
				// NoticeDialog.instance is reused when it exists, so at most one notice popup object
				// is created.
				if(NoticeDialog.instance == null){
					// The first notice creates the dialog, and later ones reuse it through
					// showNotice.
					NoticeDialog.instance = new NoticeDialog(scene, lastNotice);
				}else{
					NoticeDialog.instance.showNotice(scene, lastNotice);
				}
			}else{
				// A stored day value longer than three characters is reset to "0". Both it and
				// getToday() must parse as integers, or Integer.valueOf throws.
				if(GameUtils.getPref("TODAY") != null && GameUtils.getPref("TODAY").length() > 3){
					GameUtils.putStringPref("TODAY", "0");
				}
				
				// More than two apart in either direction gives the event popup priority over the
				// reward check, e.g. stored 0 and today 5 differ by 5. Within two, only the reward
				// check runs.
				if(Math.abs(Integer.valueOf(GameUtils.todayDay()).intValue() - Integer.valueOf(GameUtils.getPref("TODAY")).intValue()) > 2){
					if(GameUtils.eventOn && GameUtils.lastEvent.linkUrl != null){
						// With an event running and a link set, the event popup wins even if the
						// high score is still unchecked.
						InfoDialog.show(instance);
					}else if(GameUtils.highscoreUnchecked){
						startConfirm();
					}
				}else if(GameUtils.highscoreUnchecked){
					startConfirm();
				}
			}
			// The scene is complete only from this point on.
			loading = false;
		}	
    	
    	@Override
		protected void onProgressUpdate(Object[] values) {		}
    	
    	@Override
		protected void onCancelled() {
			loading = false;
		}
    }

    /**
     * Sends the auth token to /players/is_confirm/ and, on an OK answer, opens RankingScene2 for
     * this scene.
     */
    private final class ConfirmTask extends AsyncTask{
    	@Override
		protected Object doInBackground(Object... params) {
    		new ConfirmApi();
			ServerClient client = new ServerClient();
			
			client.addParam("token", GameUtils.authToken);
			client.getClass();
            // Its result, a String or null, goes to onPostExecute.
            return (String)client.getRequest("/players/is_confirm/", 141);
    	}
    	
    	@Override
		protected void onPreExecute() {
			loading = true;
			super.onPreExecute();
		}
    	
    	@Override
		protected void onPostExecute(Object result) {				
    		final String response = (String)result;

    		// A case-insensitive "OK" with a nonzero last-week score clears highscoreUnchecked and opens the
    		// ranking scene. Any other answer keeps highscoreUnchecked set, so the check runs again on
    		// the next load.
    		if(response != null && response.equalsIgnoreCase("OK") && GameUtils.saveData.user.lastWeekHighscore != 0){
				GameUtils.highscoreUnchecked = false;
    			// RankingScene2 receives this scene through instance.
    			Main.getInstance().switchScene(RankingScene2.getInstance(instance));
    		}
			loading = false;
		}
    	
    	@Override
		protected void onProgressUpdate(Object[] values) {		}
    	
    	@Override
		protected void onCancelled() {
			loading = false;
		}
    }

    /**
     * Runs with one row index. It sends the invitation and a push in the background, then shows a
     * ConfirmScene on success.
     */
    private final class InviteTask extends AsyncTask{
    	@Override
		protected Object doInBackground(Object... params) {
    		// params[0] is the row index from onSceneSelected. It indexes both items and records,
    		// so the two lists must stay in the same order.
    		final Integer index = ((Integer[])params)[0];
			final PushNotifier notifier = new PushNotifier();
    		
    		// Switches the row's wait display on before the request goes out.
    		items.get(index).showPerHour(true);

    		final String phone = GameUtils.records.get(index).phoneNumber;
    		// The player record supplies the push token, and the phone number keys both the
    		// request and the send-time preference.
    		final PlayerInfo player = GameUtils.records.get(index);
    		
			final ServerClient client = new ServerClient();
			
			client.addParam("token", GameUtils.authToken);	
			client.addParam("phone_number", phone);
			
			client.getClass();
			// The server's answer decides the returned value. An equalsIgnoreCase "OK" counts as
			// success.
			final String result = (String)client.getRequest("/messages/send_invitation/", 116);
			
			// The push is sent whatever the server returned.
			notifier.sendPush(player.pushToken, 1, Main.getInstance().getString(R.string.arrival_letter));
			
            // -1 tells onPostExecute the invitation failed.
            return (result != null && result.equalsIgnoreCase("OK")) ? index : -1;
    	}
    	
    	@Override
		protected void onPreExecute() {
			loading = true;
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}
    	
    	@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
    		// Closes the indicator set in onPreExecute, whether the invitation worked or not.
    		IndicatorScene.getInstance().back();

    		final Integer index = (Integer)result;
    		
    		// Only success, a non-negative row index, stores the time again and shows the
    		// confirmation.
    		if(index >= 0){
	    		final String key = GameUtils.records.get(index).phoneNumber;
	    		// onSceneSelected already stored a send time before this task started. Success
	    		// writes it again through stateHolder, and failure keeps the earlier one, so the
	    		// six-hour wait applies either way.
	    		stateHolder.putLongPref(key, (GameUtils.now()));
	    		
	    		// The confirmation shows the send_letter_push string over this scene.
	    		setChildScene(
	            	ConfirmScene.show(
	            		50,
	            		instance,
	            		Main.getInstance().getString(R.string.send_letter_push),
	            		0
	                ), false, false, true
	            );
    		}
	    	// Cleared on both success and failure.
	    	loading = false;
		}
    	
		@Override
		protected void onProgressUpdate(Object[] values) {		}
    	
    	@Override
		protected void onCancelled() {
			loading = false;
		}
    }
    
    static void postEmpty(){
    	// Queues a Runnable with an empty body on the update thread, behind any already queued.
    	Main.getInstance().runOnUpdateThread(new Runnable() { @Override public void run() {} });
    }

	/**
	 * Only starts NoticeLoadTask. Fonts, regions, buttons and rankPanel are set when it finishes,
	 * so getScene and refreshSlots must not run before then.
	 */
	public FriendRankScene(){
		// The same name is set each time getInstance refreshes an existing scene.
		GameUtils.lastSceneName = "TestScene";		
		// The argument goes to doInBackground, which does not read it.
		new NoticeLoadTask().execute(true);
	}

	
	/**
	 * Called by the scroller once per row, from 0 to records.size(). The row is attached and
	 * registered on the scene passed in, appended to items and returned with that scene. Rows must
	 * be requested in index order for items to line up with records.
	 */
	@Override
	public final Scene getScene(final Scene scene, final int index) {
        InfoPanelSprite panel = null;
        
        if(index == GameUtils.records.size()){

			// The add row uses addRegion, and all of its setup arguments are null or zero.
			panel = new InfoPanelSprite(addRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			panel.setTag(index);
    		scene.registerTouchArea(panel);
    		panel.setup(null, null, null, null, null, null, false, null, 0);
    		
        }else{
			// The rank shown is the 1-based position, so index 0 shows 1. The text holds at most
			// 10 characters.
			final Text rankText = new Text(48, -3, font, (index+1) + "", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
			// Recentres the rank number on x = 48 by subtracting half of mWidth.
			rankText.setPosition((48 - (rankText.mWidth / 2)), -3);
				
	        // Text capacity is 20 characters. AndEngine's Text rejects longer strings with an
	        // exception.
	        final Text nickname = new Text(195, 10, GameUtils.defaultFont, GameUtils.records.get(index).nickname, 20, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		    nickname.setColor(0f, 0f, 0f);
		    nickname.setTag(index);
	    	
	    	// Same remaining-minutes value as in getInstance but without the 0-to-1 rounding. Over
	    	// 60 it is replaced by whole hours, so 150 minutes shows 2.
	    	final Text waitText = new Text(335, 10, GameUtils.defaultFont, ((int)((SIX_HOURS_MILLIS - (GameUtils.now() - GameUtils.getLongPref(GameUtils.records.get(index).phoneNumber))) / 60000L)) + Main.getInstance().getString(R.string.per_min), 100, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
	    	
	    	// The hours branch and the minutes branch both compute the remaining minutes again
	    	// from a fresh now().
	    	if((int)((SIX_HOURS_MILLIS - (GameUtils.now() - GameUtils.getLongPref(GameUtils.records.get(index).phoneNumber))) / 60000L) > 60){
		    	waitText.setText((((int)((SIX_HOURS_MILLIS - (GameUtils.now() - GameUtils.getLongPref(GameUtils.records.get(index).phoneNumber))) / 60000L)) / 60)+Main.getInstance().getString(R.string.per_hour));
	    	}else{
		    	waitText.setText(((int)((SIX_HOURS_MILLIS - (GameUtils.now() - GameUtils.getLongPref(GameUtils.records.get(index).phoneNumber))) / 60000L))+Main.getInstance().getString(R.string.per_min));
	    	}

	    	// Centres the final text on x = 355 using its width after setText.
	    	waitText.setPosition((355 - (waitText.mWidth / 2)), 10);		
			waitText.setScale(0.8f);
			// Drawn at 0.8 scale in near-white.
			waitText.setColor(0.99f, 0.99f, 0.99f);
			
			waitText.setTag(index);
			
	        // The formatted score is limited to 10 characters.
	        final Text scoreText = new Text(195, 34, GameUtils.defaultFont, GameUtils.formatNumber(GameUtils.records.get(index).score), 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		    scoreText.setColor(0f, 0f, 0f);
		    
		    // Level tile from levelIconRegion. getInstance updates the same tile on the player's
		    // row.
		    final AnimatedSprite levelIcon = new AnimatedSprite(80, 8, levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		    levelIcon.mCurrentTileIndex = (GameUtils.records.get(index).level);
	    	
		    final AnimatedSprite letterBoxSprite;
		    
		    // 21600000 is the same six hours as SIX_HOURS_MILLIS (6 × 60 × 60 × 1000). The box
		    // gets mCurrentTileIndex = 1 only inside that window.
		    if(GameUtils.now() - GameUtils.getLongPref(GameUtils.records.get(index).phoneNumber) > SIX_HOURS_MILLIS){
		    	letterBoxSprite = new AnimatedSprite(326, 3, letterBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		    	letterBoxSprite.setTag(index);
		    }else{
		    	letterBoxSprite = new AnimatedSprite(326, 3, letterBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		    	letterBoxSprite.mCurrentTileIndex = (1);
		    	letterBoxSprite.setTag(index);
		    }

			// Anonymous subclass that opens the detail scene on a tap but lets a drag scroll the
			// list.
			panel = new InfoPanelSprite(rankingBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager){
				boolean pressed = false;
				float pressX = 0.f;
				float pressY = 0.f;
				
				@SuppressWarnings("unchecked")
				@Override
				public boolean onAreaTouched(final TouchEvent event, final float x, final float y) {
				    switch (event.getAction()) {
				        case MotionEvent.ACTION_DOWN:				        	
				        	pressed = true;
				        	
				        	// only touches inside the visible list area count
				        	if(event.getY() > 580 || event.getY() < 220){
				        		pressed = false;
				        		// Returning false on the down event leaves the touch unhandled, so
				        		// the panel does not take it.
				        		return false;				        		
				        	}else{
					        	new StringBuilder("Y : ").append(event.getY());
				        	}
				        	
				        	// The press point is kept so ACTION_UP can tell a tap from a drag.
				        	pressX = event.getX();
				        	pressY = event.getY();
				        	Main.playFx();
				            break;
				        case MotionEvent.ACTION_UP:
				        	// A release counts as a tap only if getY() moved less than 10 since the
				        	// press and is still above 220, so a scrolling drag does not open the
				        	// detail scene.
				        	if(pressed && Math.abs(pressY - event.getY()) < 10 && event.getY() > 220){
				        		for(InfoPanelSprite item : FriendRankScene.this.items){
				        			// The detail scene opens only when some item's detailText
				        			// gives the same getTag() as this panel.
				        			if(item.detailText != null && this.getTag() == item.detailText.getTag()){
				        				// Opens the detail scene for the captured row index.
				        				FriendRankScene.this.setChildScene(LevelDetailScene.getInstance(index), false, false, true);
				        				break;
				        			}
				        		}
				        	}
				        	break;
				        case MotionEvent.ACTION_MOVE:
				            // Moves return false, unlike every other action.
				            return false;
				    }
				    // Down and up are consumed.
				    return true;
				}	
				
			};


			// The tag is the row index, which the touch handler compares against each item's
			// detailText tag.
			panel.setTag(index);
			// Registered on the scene the scroller passed in, not on this scene.
			scene.registerTouchArea(panel);
			
        	new StringBuilder().append(GameUtils.records.get(index).phoneNumber).append(" // ").append(GameUtils.myPhoneNumber);
			// On the player's own row, ownRowIndex and the 1-based saveData.rank are set (index
			// 0 gives rank 1), and no invite box is passed.
			if(GameUtils.records.get(index).phoneNumber.equals(GameUtils.myPhoneNumber)){
				ownRowIndex = index;

				// Tile 1 of rankingBoxRegion highlights the player's own row.
				panel.mCurrentTileIndex = 1;				
				panel.setup(rankText, levelIcon, nickname, scoreText, null, waitText, false, GameUtils.records.get(index).phoneNumber, GameUtils.records.get(index).id);
				
    		    GameUtils.saveData.rank = (index + 1);
			}else{
				// On other rows, the seventh setup argument is true only while the six-hour wait
				// is running.
				if(GameUtils.now() - GameUtils.getLongPref(GameUtils.records.get(index).phoneNumber) > SIX_HOURS_MILLIS){
					// Other rows always use tile 0, and the letter box is passed whether or not
					// the wait runs.
					panel.mCurrentTileIndex = 0;				
					panel.setup(rankText, levelIcon, nickname, scoreText, letterBoxSprite, waitText, false, GameUtils.records.get(index).phoneNumber, GameUtils.records.get(index).id);
				}else{
					panel.mCurrentTileIndex = 0;				
					panel.setup(rankText, levelIcon, nickname, scoreText, letterBoxSprite, waitText, true, GameUtils.records.get(index).phoneNumber, GameUtils.records.get(index).id);
				}				
			}
        }

		// Attaching to the provided scene and appending to items are the last steps, so a row that
		// throws during building is never added.
		scene.attachChild(panel);
		items.add(panel);
		return scene;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onSceneSelected(final int index, final int touchType) {
		Main.playFx();
		
		// The last row opens InvitationScene, touchType 1 opens the detail scene and 2 sends an
		// invitation.
		if(index == GameUtils.records.size()){
			Main.getInstance().switchScene(InvitationScene.getInstance());
		}else if(touchType == 1){
			setChildScene(LevelDetailScene.getInstance(index), false, false, true);
		}else if(touchType == 2){
			// Rows whose panel has no rightIcon ignore touchType 2.
			if(items.get(index).rightIcon != null){
    			// The send time is stored before the task starts, so further taps within six hours
    			// do nothing, even while the request is still pending.
    			if(GameUtils.now() - GameUtils.getLongPref(GameUtils.records.get(index).phoneNumber) > SIX_HOURS_MILLIS){
    				GameUtils.putLongPref(GameUtils.records.get(index).phoneNumber, (GameUtils.now()));
    				
    				// Tile 1 gives the box its waiting look at once, before the request finishes.
    				items.get(index).rightIcon.mCurrentTileIndex = (1);
		    	    
	    			// The index is passed as an Integer array, which doInBackground reads as its
	    			// first element.
	    			new InviteTask().execute(new Integer[]{index});
    			}
			}
		}
	}
	
	@Override
	public final boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// Every scene touch goes to rankPanel, and false is always returned.
		rankPanel.onSceneTouchEvent(pSceneTouchEvent);
		// Returning false leaves the touch open to the scene's touch areas as well.
		return false;
	}

	@Override
	public final int getSceneCount() {
		// One row per record plus the add row.
		return GameUtils.records.size() + 1;
	}
	
	/**
	 * Same slot logic as in getInstance. countBadgeSprite is only switched on here, for counts above
	 * five.
	 */
	public final void refreshSlots(){
		// All five slot sprites must exist, so this runs only after NoticeLoadTask has built the
		// scene.
		for(int i = 0; i < 5; i++){
			slotSprites[i].setVisible(false);
		}
		
		for(int i = 0; i < (GameUtils.saveData.letterCount < 5 ? GameUtils.saveData.letterCount : 5); i++){
			slotSprites[i].setVisible(true);
		}
		
		if(GameUtils.saveData.letterCount > 5){
			CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
			countBadgeSprite.setVisible(true);
		}
	}
	
	/**
	 * Called from NoticeLoadTask while highscoreUnchecked is set. Each call starts a separate
	 * ConfirmTask.
	 */
	final void startConfirm(){
		new ConfirmTask().execute(true);
	}

	/**
	 * Starts a FriendListTask, whose answer switches to GoldmallScene or back to this scene.
	 */
	final void startFriendFetch(){
		new FriendListTask().execute(true);
	}
}
