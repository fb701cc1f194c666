/*
 * Shows last week's ranking as a scrolling list, and its exit button claims a medal for the
 * player's place. The constructor loads textures and a font. init() then builds five layer
 * entities, sorts a copy of the records by last week's highscore, and gives the scroller this
 * object as its SceneProvider, whose getScene builds one row per player index. getScene also
 * records myRank when it builds the current user's row. The exit button starts MedalTask, which
 * sends that rank behind a modal indicator, counts a gold, silver or bronze medal on a "true"
 * reply for ranks 1 to 3, and then moves on to the friend ranking.
 */
package com.syrator.nabuza;

import android.os.AsyncTask;

import com.syrator.nabuza.api.GameSyncApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.custom.ResultRowSprite;
import com.syrator.nabuza.custom.SceneProvider;
import com.syrator.nabuza.custom.SceneScroller;
import com.syrator.nabuza.data.PlayerInfo;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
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

final public class RankingScene2 extends Scene implements SceneProvider, IOnSceneTouchListener{

	
	private SceneScroller rankingScroller;	
	
	/**
	 * The scene passed on first creation. MedalTask casts it to FriendRankScene while
	 * goldMallInquiryPending is set.
	 */
	final private Scene parentScene;
	
	/**
	 * getScene appends every row it builds here, and nothing in this class removes one.
	 */
	final private ArrayList<ResultRowSprite> rankRows =new ArrayList<ResultRowSprite>();
	
	private ITextureRegion exitButtonRegion;
	private TiledTextureRegion boxRegion;
	private ITextureRegion lastWeekBgRegion;
	private TiledTextureRegion levelIconRegion;
	private TiledTextureRegion meRegion;
	private ITextureRegion alertBgRegion;
	private BitmapFont fontBrown;
		
	
	
	
	/**
	 * Loads the textures and the brown font, then runs init(). init builds rows from these regions
	 * and this font, so it has to come last.
	 */
	private RankingScene2(final Scene ps)
	{
		
		parentScene=ps;
		// The folder switch covers only the row-box and alert-background loads. It is set back to
		// false before the rest.
		GameUtils.setTextureFolder(true);
		
		BitmapTextureAtlas boxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// One column of four row-background tiles.
		this.boxRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(boxTextureAtlas, Main.getInstance(), "ranking_box_best.png", 1, 4);
		boxTextureAtlas.load();
		
		BitmapTextureAtlas alertBgTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.alertBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(alertBgTextureAtlas, Main.getInstance(), "gift_alert_bg.png");
		alertBgTextureAtlas.load();
		
		GameUtils.setTextureFolder(false);
		
		
		//exit
		BitmapTextureAtlas exitButtonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitButtonTextureAtlas, Main.getInstance(), "help_exit_btn.png");
		exitButtonTextureAtlas.load();
		
		//me marker
		BitmapTextureAtlas meTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Two frames side by side. getScene animates them at 500 ms per frame.
		this.meRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(meTextureAtlas, Main.getInstance(), "t_me.png",2,1);
		meTextureAtlas.load();
		
		//lastweek bg
		BitmapTextureAtlas lastWeekBgTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.lastWeekBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(lastWeekBgTextureAtlas, Main.getInstance(), "lastweek_bg.png");
		lastWeekBgTextureAtlas.load();
		
		//level icons
		BitmapTextureAtlas levelIconTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 3 by 12 gives 36 level icons, indexed by levelForValue of a player's gold.
		this.levelIconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelIconTextureAtlas, Main.getInstance(), "level_icon.png",3,12);
		
		levelIconTextureAtlas.load();
		
		
		
		final Rectangle cover =new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);		
		cover.i(0);
		cover.setAlpha(0.8f);
		
		FontFactory.setAssetBasePath("font/");
        this.fontBrown = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/font_brown_45.fnt");
        this.fontBrown .load();
		
		init();
		
	}
	
	private static RankingScene2 instance=null;
	
	/**
	 * ps is used only when the instance is built. Later calls return the existing scene with its
	 * first parentScene and ignore the argument.
	 */
	public static RankingScene2 getInstance(final Scene ps)
	{
		if(instance==null)
		{
			instance = new RankingScene2(ps);
		}
		return instance;
	}

	/**
	 * The next getInstance call builds a fresh scene, which reloads the textures and sorts the
	 * records again.
	 */
	public static void reset(){
		instance = null;
	}
	
	/**
	 * Stays 0 until getScene builds the row whose id matches the user. MedalTask sends whatever
	 * value it holds at that time.
	 */
	private int myRank=0;
	
	/**
	 * True from MedalTask's onPreExecute until its result or cancellation.
	 */
	private boolean loading=false; 
	private void init()
	{
		
		// Sends scene-level touches to onSceneTouchEvent, which passes them on to the scroller.
		mOnSceneTouchListener=this;
		
		
		// These five entities are created before anything else. The indexes passed to getChildByIndex() below
		// (0, 1 and 3) rely on this count and order.
		for(int i=0;i<5;i++)
			attachChild(new Entity());
			
		
		// Opaque white behind all layers.
		mBackground=new Background(1, 1, 1,1);
		
		
		
     	//jewel sprite
     	Sprite jewelSprite=JewelButton.getInstance().sprite;
     	// The jewel and gold sprites are shared instances. The getParent() check decides whether detachSelf() has
     	// to run before the sprite is added to this scene.
     	if(jewelSprite.getParent()==null)
     		attachChild(jewelSprite);
     	else
     	{
     		jewelSprite.detachSelf();
     		attachChild(jewelSprite);
     	}
     	
     	Sprite goldSprite=GoldButton.getInstance().sprite;
     	if(goldSprite.getParent()==null)
     		attachChild(goldSprite);
     	else
     	{
     		goldSprite.detachSelf();
     		attachChild(goldSprite);
     	} 
    
		// Layer 3 holds the background image and later the back button. The button is attached
		// after the image, so it is drawn over it.
		Sprite bgSprite = new Sprite(0, 0,this.lastWeekBgRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		this.getChildByIndex(3).attachChild(bgSprite);
		
		
		Sprite alertBg = new Sprite(0,199, this.alertBgRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// Layer 0 is drawn before the other four layers, so this image lies under the rest of the
		// layered content.
		this.getChildByIndex(0).attachChild(alertBg);
		
		
		// Down enlarges the button and plays the effect sound. Moving off its bounds cancels the
		// press, and a release while pressed starts MedalTask.
		Sprite backButton = new Sprite(133, 646, this.exitButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager)
		{
			boolean pressed=false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
			{ 
				switch (pSceneTouchEvent.getAction()) { 
				case TouchEvent.ACTION_DOWN: 
					pressed=true; 
					setScale(1.1f);
					Main.playFx();
		        break;
				
		        case TouchEvent.ACTION_UP: //finger released
	        		if(pressed)
	        		{
	        			setScale(1f);	        					
	        			new StringBuilder("MY RANK : ").append(myRank);
	        			
					    new MedalTask ().execute(true);
	        		}
	        		break;
		        case TouchEvent.ACTION_MOVE: //dragging
		        	
		        	if(mWidth>pTouchAreaLocalX && 0<pTouchAreaLocalX && getHeight()>pTouchAreaLocalY && 0<pTouchAreaLocalY)// if moving in button area
		        	{
		        		pressed=true; 
		        		setScale(1.1f);
		        	}
		        	else
		        	{
		        		pressed=false;
		        		setScale(1f);
		        	}
		        	
		        break;
		        case TouchEvent.ACTION_OUTSIDE:
		        	if(pressed)
	        		{
	        			pressed=false;
	        			setScale(1f);	        		
	        		} 
		        break;

		}
		
		
				
				
				
				return true;
				
			}
		};
		
		
		
		
		// clone() copies the list but not the players. Sorting below leaves GameUtils.records in
		// its order, while the rows share the same PlayerInfo objects.
		this.rankings=(ArrayList<PlayerInfo>) GameUtils.records.clone();
		
		Collections.sort(rankings , new Comparator() {
	        @Override
			public int compare(final Object pPlayer1, final Object pPlayer2) {
	            final PlayerInfo rankUserVO1 = (PlayerInfo)pPlayer1;
	            final PlayerInfo rankUserVO2 = (PlayerInfo)pPlayer2;
	            // This orders rows by lastWeekHighscore, highest first. Collections.sort is stable, so equal
	            // scores keep their order from records. For example, scores 500, 900, 500 become
	            // 900, then the first 500, then the second 500.
	            return  rankUserVO1.lastWeekHighscore >rankUserVO2.lastWeekHighscore?-1: rankUserVO1.lastWeekHighscore  == rankUserVO2.lastWeekHighscore ?0:1;
	        }
	    });
		
		// The scroller goes into layer 1, above the alert image and below the background layer.
		rankingScroller=new SceneScroller(this,207,360);
		this.getChildByIndex(1).attachChild(rankingScroller);
		
		
		
		for(int i=0;i<this.rankings.size();i++)				
		{
		}	
		
		
		
		// Down and move binding let the button follow a drag that began on it. Front-to-back
		// traversal picks the topmost touch area.
		mTouchAreaBindingOnActionDownEnabled=true;
		mOnAreaTouchTraversalFrontToBack=true;
		mTouchAreaBindingOnActionMoveEnabled=true;
		this.getChildByIndex(3).attachChild(backButton);
		registerTouchArea(backButton);
		
		
	}


	/**
	 * One row per sorted player.
	 */
	@Override
	public int getSceneCount() {
		return rankings.size();
	}

	@Override
	public void onSceneSelected(final int pPrevious, final int pCurrent) {
		
	}



	
	/**
	 * Builds the row for position index in the sorted list and attaches it to the scene passed in,
	 * which is also returned. Index 0 holds the highest lastWeekHighscore.
	 */
	@Override
	public Scene getScene(final Scene scene, final int index) {
		
		final Text rankText = new Text(48, -3, fontBrown, (index+1)+"" , 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		// Centres the number on x = 48, whatever its width.
		rankText.setPosition(48-rankText.mWidth/2, -3);
		
		
		
		
		// Ranks 1 to 3 show no number. Their own row tiles, chosen below, mark them instead.
		if(index<3)
		{
			rankText.setText("");
		}
		
		
		
		
		AnimatedSprite meSprite = new AnimatedSprite(312, 4, this.meRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		meSprite.animate(500L);
		meSprite.setVisible(false);
		
		// Matching is by id, not nickname. If two rows carry the user's id, the one built last
		// sets myRank.
		if(rankings.get(index).id==GameUtils.saveData.user.id)
		{
			myRank=index+1;
			meSprite.setVisible(true);
		}
		
		
		
		
		// The name text holds up to 20 characters, and its tag keeps the row index.
		Text nameText = new Text(211, 10, GameUtils.defaultFont, rankings.get(index).nickname, 20, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		nameText.setColor(0,0,0);
		
		nameText.setTag(index);
		
		
		
		// Shows lastWeekHighscore, the same value the rows are sorted by, in red at 1.1 scale.
		Text coinsText = new Text(211, 34, GameUtils.defaultFont, GameUtils.formatNumber(rankings.get(index).lastWeekHighscore), 20, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		coinsText.setColor(1,0,0);
		coinsText.setScale(1.1f);
				
		AnimatedSprite levelIcon = new AnimatedSprite(101, 9, this.levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// The icon follows the player's current gold rather than last week's score.
		levelIcon.mCurrentTileIndex=GameUtils.levelForValue(rankings.get(index).gold);
		
		
		final ResultRowSprite boxSprite = new ResultRowSprite(this.boxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// For example, indexes 0 to 3 use tiles 0 to 3, while index 7 falls back to tile 3 like
		// every row after the fourth.
		if(index<4)
			boxSprite.mCurrentTileIndex=(index);
		else
			boxSprite.mCurrentTileIndex=3;
		// The row sprite takes all five parts, and it is the only entity this method attaches to
		// scene directly.
		boxSprite.setup(rankText, levelIcon, nameText, coinsText, meSprite);
		
		
		
		scene.attachChild(boxSprite);
		this.rankRows.add(boxSprite);
		
		
		
		
		
		
		
		return scene;
	}

	/**
	 * Every scene touch is forwarded to the scroller. Returning false reports the event as not
	 * consumed at scene level.
	 */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, TouchEvent pSceneTouchEvent) 
	{
		
		rankingScroller.onSceneTouchEvent(pSceneTouchEvent);
		
		return false;
	}

	
	
	
	private ArrayList<PlayerInfo> rankings=new ArrayList<PlayerInfo>();
	
	
	
	
	/**
	 * Sends myRank to the medal endpoint after a half-second pause, with the indicator scene shown
	 * over this one until the reply arrives.
	 */
	class MedalTask extends AsyncTask<Boolean, String, String>  
	{

		
		@Override
		protected String doInBackground(Boolean... arg0) 
		{
			try {
				// An interruption only cuts the pause short, and the request still goes out.
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			String response=null;
			
			new GameSyncApi();
			// The rank is read on the background thread after the pause, when the request is
			// built.
			int rank=myRank;
			ServerClient client = new ServerClient();
			// The auth token and the rank travel as the request parameters token and ranking.
			client.addParam("token", GameUtils.authToken);
			client.addParam("ranking", Integer.toString(rank));
			response=(String) client.getRequest("/players/get_medal/", 144);
			return response;
		}

		@Override
		protected void onCancelled() 
		{
			loading=false;
			
		}

		@Override
		protected void onPostExecute(String result) 
		{
			
			// The indicator's back() runs for every result, null included.
			IndicatorScene.getInstance().back();
			
			if (result != null) 
			{
				// Clearing the child scene is posted to the engine's update thread instead of
				// running in this UI-thread callback. A null result skips both this and all
				// navigation below.
				Main.getInstance().runOnUpdateThread(new Runnable()
				{
					@Override
					public void run() 
					{
						
						
						RankingScene2.this.clearChildScene();
					}
						
			    	});
				
				if (result.equalsIgnoreCase("true")) 
				{
			    	
			    	
			    	// Only ranks 1, 2 and 3 add a medal. Any other rank, 0 included, leaves the
			    	// counts unchanged.
			    	switch(myRank)
			    	{
			    	case 1:
			    		GameUtils.saveData.user.goldMedalCount++;
			    		break;
			    		
			    	case 2:
			    		GameUtils.saveData.user.silverMedalCount++;
			    		break;
			    	case 3:
			    		GameUtils.saveData.user.bronzeMedalCount++;
			    		break;
			    	}
			    	
			    	
			    	// Both outcomes end with the same navigation. While goldMallInquiryPending, parentScene must
			    	// be a FriendRankScene, or this cast throws.
			    	if(GameUtils.goldMallInquiryPending)
			    	{
			    		
			    		((FriendRankScene)parentScene).startFriendFetch();
			    	}
			    	
			    	else
			    	{
			    		Main.getInstance().switchScene(FriendRankScene.getInstance());
			    	}
			    	
			
			    }
			  else{
			    	
			    	if(GameUtils.goldMallInquiryPending)
			    	{
			    		
			    		((FriendRankScene)parentScene).startFriendFetch();
			    	}
			    	else
			    	{			    		
			    		Main.getInstance().switchScene(FriendRankScene.getInstance());
			    	}
			    	
			    }
			}
			// Cleared whatever the result.
			loading=false;
			
		}

		@Override
		protected void onPreExecute() 
		{
			
			loading=true;
			
			// The last argument makes the indicator modal for touch, so touches do not reach this
			// scene while it is shown. Drawing and updating of this scene carry on.
			setChildScene(IndicatorScene.getInstance(),false,false,true);
			
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... text) 
		{
					 
		}

		
	}
	
	
}
