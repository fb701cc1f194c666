/*
 * Shows the level-up screen over a translucent full-screen rectangle. It recomputes the user's
 * level from gold, shows the matching big icon, level number and a percentage, and fires two
 * bursts of stars. One scene object is kept in a static field: the first getInstance call builds
 * it, and each later call reuses it, resets the same sprites and text, and schedules the bursts
 * again. Each call also starts a LevelUpTask, which reports a ranking in the background and, on an
 * "OK" reply, adds one jade on the UI thread. The bottom button leaves for the gold mall or the
 * game scene.
 */
package com.syrator.nabuza;

import android.graphics.Point;
import android.os.AsyncTask;

import com.syrator.nabuza.api.GameSyncApi;
import com.syrator.nabuza.api.TournamentApi;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.dialog.JewelButton;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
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

final public class LevelUpScene extends Scene{

	
	/**
	 * Holds the single scene. Once reset() clears it, the next getInstance call runs the
	 * constructor again, which reloads every texture and picks new random burst points.
	 */
	private static LevelUpScene instance=null;
	
	/**
	 * With no stored instance, the constructor does all the setup. Otherwise the existing sprites
	 * and text are updated in place. On both paths the replay flag ends up in replayMode.
	 */
	public static LevelUpScene getInstance(boolean replay)
	{
		if(instance==null)
			instance = new LevelUpScene(replay);
		else
		{
			final LevelUpScene scene = instance;
			// LevelUpTask is an inner class, so it needs an enclosing scene to be created on. Each
			// call starts a new task, so a repeated level-up sends the ranking report again.
			scene.new LevelUpTask().execute(true);
			
			// topLevel is overwritten with the same value as level, not compared with its old
			// value.
			GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.user.gold);
			GameUtils.saveData.user.topLevel = GameUtils.levelForValue(GameUtils.saveData.user.gold);
			
			scene.replayMode = replay;
			// Big icons are grouped three levels to one. Level 7 gives big-icon tile 7/3 = 2 of
			// 12, while the number sprite uses tile 7 of 36, so both stay in range only for levels
			// 0 to 35.
			scene.levelSprite.mCurrentTileIndex=GameUtils.saveData.user.level/3;
			scene.levelNumberSprite.mCurrentTileIndex=GameUtils.saveData.user.level;
			// The scale is shown as a whole percent, truncated by the int cast: 0.456 * 100 = 45.6
			// becomes 45.
			scene.percentText.setText(""+ (int)(GameUtils.levelScales[GameUtils.saveData.user.level]*100));
			// Subtracting half the new width keeps the text centred on x = 302, whatever its digit
			// count.
			scene.percentText.setPosition(302-scene.percentText.mWidth/2, 500);
			// This one-shot timer fires after one second. Its callback registers a half-second
			// timer on the scene, so the first burst appears at about 1.0 s and the second at
			// about 1.5 s.
			scene.percentText.registerUpdateHandler(new TimerHandler(1.0f,new ITimerCallback() 
    		{                      
    		    public void onTimePassed(TimerHandler pTimerHandler) 
    		    {
    		    	Main.getInstance().playBgSound();
    		    	for(int i=0;i<scene.firstBurstPoints.size();i++)
    		    		scene.particles.emitStars(scene.firstBurstPoints.get(i).x, scene.firstBurstPoints.get(i).y, scene.alertButton, Main.getInstance());
    		    	scene.registerUpdateHandler(new TimerHandler(0.5f,new ITimerCallback() 
    	    		{                      
    	    		    public void onTimePassed(TimerHandler pTimerHandler) 
    	    		    {
    	    		    	for(int i=0;i<scene.secondBurstPoints.size();i++)
    	    		    		scene.particles.emitStars(scene.secondBurstPoints.get(i).x, scene.secondBurstPoints.get(i).y, scene.alertButton, Main.getInstance());
    	    		    }
    	    		}));
    		    }
    		}));
		}
		
		return instance;
	}

	public static void reset()
	{
		instance=null;
	}
	
	private boolean replayMode=false;
	
	private TiledTextureRegion levelNumberRegion;
	private ITextureRegion barRegion;
	private TiledTextureRegion alertBtnRegion;
	private ITextureRegion titleRegion;
	private ITextureRegion levelUpRegion;
	private TiledTextureRegion levelIconBigRegion;
	
	private BitmapFont font;
	private Rectangle background;
	private AnimatedSprite levelNumberSprite;
	
	
	/**
	 * Builds the scene once. It starts the ranking task, sets the level from gold, loads six
	 * texture atlases and a bitmap font, attaches the sprites, and schedules the first star
	 * bursts. Attach order is draw order, so the button and percent text lie above the board and
	 * icons.
	 */
	private LevelUpScene(boolean replay)
	{
		
		
		replayMode = replay;
		 
		new LevelUpTask().execute(true);
				
		
		GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.user.gold);
		GameUtils.saveData.user.topLevel = GameUtils.levelForValue(GameUtils.saveData.user.gold);
		
		// The folder switch applies to the asset loads that follow. Only level_no.png and
		// boardbar.png load while it is true, and it is set back to false before the remaining
		// images.
		GameUtils.setTextureFolder(true);
		
		BitmapTextureAtlas levelNumberTextureAtlas=new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The image is cut into 3 columns by 12 rows, giving the 36 tiles indexed directly by
		// level.
		levelNumberRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelNumberTextureAtlas, Main.getInstance(), "level_no.png",3,12);
		levelNumberTextureAtlas.load();
		
		
		BitmapTextureAtlas barTextureAtlas=new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR);
		barRegion= BitmapTextureAtlasTextureRegionFactory.createFromAsset(barTextureAtlas, Main.getInstance(), "boardbar.png");
		barTextureAtlas.load();
		
		GameUtils.setTextureFolder(false);
		
		BitmapTextureAtlas alertBtnTextureAtlas=new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 2 by 6 gives 12 button frames, of which tile 6 is used below.
		alertBtnRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(alertBtnTextureAtlas, Main.getInstance(), "alert_view_btn.png",2,6);
		alertBtnTextureAtlas.load();
		
		BitmapTextureAtlas levelIconBigTextureAtlas=new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 3 by 4 gives the 12 big icons indexed by level / 3.
		levelIconBigRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelIconBigTextureAtlas, Main.getInstance(), "level_icon_big.png",3,4);
		levelIconBigTextureAtlas.load();
		
		
		BitmapTextureAtlas titleTextureAtlas=new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
		titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(titleTextureAtlas, Main.getInstance(), "title_levelup.png");
		titleTextureAtlas.load();
		
		BitmapTextureAtlas levelUpTextureAtlas=new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		levelUpRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(levelUpTextureAtlas, Main.getInstance(), "levelup.png");
		levelUpTextureAtlas.load();
		
		
		FontFactory.setAssetBasePath("font/");
        font = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/font_brown_45.fnt");
        font.load();
		
		
		
        
        
		
		// The rectangle spans the whole 480 by 800 screen. With alpha 0.8 and the scene's own
		// background disabled further down, it is the translucent layer under the board.
		background = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);		
		background.i(0);
		background.setAlpha(0.8f);
		
		// Each x is 70 + (int)(r*80)/2, which lies in 70 to 109, and each y lies in -500 to -451.
		// For example, r = 0.5 gives x = 70 + 40/2 = 90. The points are picked only here, so a
		// reused scene replays the same twelve positions.
		firstBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		firstBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		firstBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		firstBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		firstBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		firstBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		
		secondBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		secondBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		secondBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		secondBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		secondBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		secondBurstPoints.add(new Point(70+(int)(Math.random()*80)/2, -500+(int)(Math.random()*50)));
		
		
		attachChild(background);
		
		
		// The board is a shared sprite held by BackgroundBoard, so this scene does not create one
		// of its own.
		Sprite boardSprite = BackgroundBoard.getInstance().sprite;
    	attachChild(boardSprite);
		
		
		Sprite titleSprite= new Sprite(47, 128, titleRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(titleSprite);
		
		Sprite barSprite = new Sprite(5, 586, this.barRegion, Main.getInstance().engine.mVertexBufferObjectManager);	
		attachChild(barSprite);
		Sprite youarelevelupSprite= new Sprite(40, 468, this.levelUpRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(youarelevelupSprite);
		
		
		levelSprite = new AnimatedSprite(72, 212, this.levelIconBigRegion, Main.getInstance().engine.mVertexBufferObjectManager);	
		levelSprite.mCurrentTileIndex=GameUtils.saveData.user.level/3;
		attachChild(levelSprite);
		
		
		levelNumberSprite =  new AnimatedSprite(146, 311, this.levelNumberRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		levelNumberSprite.mCurrentTileIndex=GameUtils.saveData.user.level;
		attachChild(levelNumberSprite);
		
		
		// Pressing enlarges the button and plays the effect sound. A release while still pressed
		// leaves the scene. Dragging outside the button's bounds cancels the press, so a later
		// release does nothing.
		alertButton = new AnimatedSprite(125, 658, this.alertBtnRegion, Main.getInstance().engine.mVertexBufferObjectManager)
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
		        			pressed=false;
		        			setScale(1f);	  
						
		        			
		        			// Removes any handler still attached to the text, such as the
		        			// one-second burst timer if it has not fired yet.
		        			percentText.clearUpdateHandlers();
		        			
		    				// Both paths leave this scene and switch to music 1. The goldMallOpen flag
		    				// only chooses the next scene.
		    				if(GameUtils.goldMallOpen)
		    				{
		    					Main.getInstance().switchScene(GoldMallScene.show());
			    				
							}
			    			else
			    			{
			    				Main.getInstance().switchScene(GameScene.getInstance());
			    				
			    			}
	    					
	    					Main.getInstance().switchMusic(1);
		        		}
		        		break;
			        case TouchEvent.ACTION_MOVE: //dragging
			        	
			        	// Touch-area binding keeps sending this touch's events to the button after
			        	// the finger leaves it. Local coordinates outside 0..width and 0..height
			        	// therefore mean the finger has moved off.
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
				// Returning true marks every touch on the button as handled.
				return true;
			}
			
        };
        
        
        
        alertButton.mCurrentTileIndex=6;
        attachChild(alertButton);
		// Without this registration, the scene would not deliver touches to the button's
		// onAreaTouched.
		registerTouchArea(alertButton);
		
		percentText = new Text(302, 500, font, ((int)(GameUtils.levelScales[GameUtils.saveData.user.level]*100))+"" , 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		percentText.setPosition(302-percentText.mWidth/2, 500);
		attachChild(percentText);
		// Same schedule as in getInstance, for the first showing. The callbacks reach the fields
		// through LevelUpScene.this because they are anonymous classes.
		percentText.registerUpdateHandler(new TimerHandler(1.0f,new ITimerCallback() 
		{                      
		    public void onTimePassed(TimerHandler pTimerHandler) 
		    {
		    	Main.getInstance().playBgSound();
		    	for(int i=0;i<firstBurstPoints.size();i++)
		    		particles.emitStars(firstBurstPoints.get(i).x, firstBurstPoints.get(i).y, alertButton, Main.getInstance());
		    	LevelUpScene.this.registerUpdateHandler(new TimerHandler(0.5f,new ITimerCallback() 
	    		{                      
	    		    public void onTimePassed(TimerHandler pTimerHandler) 
	    		    {
	    		    	for(int i=0;i<secondBurstPoints.size();i++)
	    		    		particles.emitStars(secondBurstPoints.get(i).x, secondBurstPoints.get(i).y, alertButton, Main.getInstance());
	    		    }
	    		}));
		    }
		}));
		 
		// Down binding routes the later move and up events of a touch to the area where it began.
		// Front-to-back traversal tests the topmost touch area first.
		mTouchAreaBindingOnActionDownEnabled=true;
		mOnAreaTouchTraversalFrontToBack=true;
		mTouchAreaBindingOnActionMoveEnabled=true;
		mBackgroundEnabled=false;
	}
	
	
	/**
	 * Passed to every emitStars call together with each burst point.
	 */
	AnimatedSprite alertButton;	
	private AnimatedSprite levelSprite;	
	private Text percentText;
	
	
	
	
	
	
	
	/**
	 * Six points each, filled once in the constructor and never cleared.
	 */
	final ArrayList<Point> firstBurstPoints=new ArrayList<Point>();
	final ArrayList<Point> secondBurstPoints=new ArrayList<Point>();
	
	/**
	 * One effect object serves both bursts and every replay.
	 */
	final StarParticleEffect particles=new StarParticleEffect();
	
	
	
	
	
	/**
	 * Sends a ranking notification off the UI thread and applies the reward on the UI thread in
	 * onPostExecute. submitting is true from onPreExecute until a result arrives or the task is
	 * cancelled.
	 */
	class LevelUpTask extends AsyncTask<Boolean, String, String>  
	{

		
		@Override
		protected String doInBackground(Boolean... arg0) 
		{
			
			
			String response=null;
			
			new TournamentApi();
			// The reply is cast to String and passed unchanged to onPostExecute.
			response=(String) TournamentApi.notifyRanking(1);
			
			
			return response;
		}

		@Override
		protected void onCancelled() 
		{
			submitting=false;
			
		}

		/**
		 * Runs on the UI thread after doInBackground. A null reply skips the reward but still
		 * clears submitting.
		 */
		@Override
		protected void onPostExecute(String result) 
		{
			if (result != null) {
				  
				  // Only "OK", in any letter case, earns the jade. Any other text leaves the save
				  // data as it is.
				  if (result.equalsIgnoreCase("OK")) 
				  {
					  GameUtils.saveData.user.jade++;
						
						// The jewel button is updated at once with the new total.
						JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
						
						// letterCount is only raised to 5, never lowered. The startGame sync
						// therefore runs at most once per saved state, however often the level-up
						// repeats.
						if(GameUtils.saveData.letterCount<5)
						{
							GameUtils.saveData.letterCount=5;
							
							// startGame and the reset of letterTimerSeconds run on a new thread, not on the
							// UI thread that handles this result.
							new Thread(new Runnable()
				        	{
								@Override
								public void run() 
								{
									new GameSyncApi();
						        	GameSyncApi.startGame(0, 0);
						        	
						        	// The timer is reset only after startGame returns, on that
						        	// same background thread.
						        	GameUtils.letterTimerSeconds=0;
								}
				        	}).start();
							
							
						}
						
						
					}
					  
					  
					  
				  }
				  
			
			submitting=false;
			
		}

		@Override
		protected void onPreExecute() 
		{
			
			// Set on the UI thread before the background work starts.
			submitting=true;
			
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... text) 
		{
					 
		}

		
	}


	private boolean submitting=false;
}
