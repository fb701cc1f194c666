/*
 * Shows gold mall prize items one at a time and lets the player confirm each win with the server.
 * The constructor starts LoadItemsTask, which fetches the item list and each item's image off the
 * UI thread, caching images on external storage; its onPostExecute then builds the sprites, the
 * confirm button and the star points, and calls startTimers. Pressing the confirm button runs
 * WinningConfirmTask, which submits the head item of thumbList, writes back the returned gold,
 * jewels and invitation count, then drops that item and shows the next or leaves the scene. The
 * thumbList field, itemAtlas and the static instance are shared across both tasks and later
 * getInstance calls, and startTimers needs confirmButton and itemSprite, which exist only after a
 * load has succeeded.
 */
package com.syrator.nabuza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.syrator.nabuza.api.GoldMallApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.ArgbTextureSource;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.data.Setting;
import com.syrator.nabuza.data.Thumb;
import com.syrator.nabuza.data.ThumbList;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.TextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

public final class GoldmallScene extends Scene {

	public boolean loaded = false;
	
	/**
	 * Single shared scene; only getInstance creates it, and clearInstance drops it.
	 */
	private static GoldmallScene instance;
	private BitmapTextureAtlas itemAtlas;
	
	private ArgbTextureSource itemTexture;
	
	private ITextureRegion exitRegion;
	private ITextureRegion itemRegion;

	private Sprite itemSprite;
	private Sprite confirmButton;

	private Sprite jewelSprite;
	private Sprite goldSprite;
	
	private boolean started = false;

	/**
	 * Replaced by doInBackground with the server's list; thumbs.get(0) is always the item
	 * currently shown and submitted.
	 */
	ThumbList thumbList = new ThumbList();
	
	private final StarParticleEffect effects = new StarParticleEffect();

	private final ArrayList<Point> firstPoints = new ArrayList<Point>();
	private final ArrayList<Point> secondPoints = new ArrayList<Point>();

	/**
	 * Set while either task runs, cleared in each task's onPostExecute and onCancelled.
	 */
	private boolean	loading = false;
	
	private GoldmallScene() {
		// The load starts at construction, so the scene stays empty until
		// LoadItemsTask.onPostExecute builds its children.
		LoadItemsTask loadTask = new LoadItemsTask();
		
		Boolean[] loadArgs = { true };
		
		loadTask.execute(loadArgs);
	}
	
	public static GoldmallScene getInstance() {
		// Runs on every call, so returning to an existing instance still switches the music.
		GameUtils.currentTrack = 3;
		
		Main.getInstance().switchMusic(4);
		
		// An instance whose load built nothing (an empty list, or a load still running) is
		// replaced by a new one, which loads again.
		if (instance == null || instance.jewelSprite == null) {
			instance = new GoldmallScene();
		} else {
			// An earlier load reached onPostExecute, which is where jewelSprite and
			// goldSprite are assigned. Both are shared singletons that another scene may have
			// taken, so they are detached first, since AndEngine will not attach an entity that
			// already has a parent.
			if (instance.jewelSprite.getParent() == null) {
				instance.attachChild(instance.jewelSprite);
				instance.registerTouchArea(instance.jewelSprite);
			} else {
				instance.jewelSprite.detachSelf();
				instance.attachChild(instance.jewelSprite);
				instance.registerTouchArea(instance.jewelSprite);
			}
			
			if (instance.goldSprite.getParent() == null) {
				instance.attachChild(instance.goldSprite);
				instance.registerTouchArea(instance.goldSprite);
			} else {
				instance.goldSprite.detachSelf();
				instance.attachChild(instance.goldSprite);
				instance.registerTouchArea(instance.goldSprite);
			}
		}
		
		return instance;				
	}
	
	/** Drops the shared instance. */
	public static void clearInstance() {
		// After this, the next getInstance builds a new scene and fetches the item list from the
		// server again.
		if(instance != null) {
			instance = null;
		}
	}

	/**
	 * Each TimerHandler here fires once. Calling this again for the next item adds a fresh set on
	 * confirmButton.
	 */
	private void startTimers() {
		// Timeline from the call: at 1.0s the sound plays and the first star burst starts, at 1.5s
		// the second burst, and at 3.0s the confirm button appears.
		confirmButton.registerUpdateHandler(new TimerHandler(3.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				confirmButton.setVisible(true);
				// The touch area is registered only here, so the button cannot be pressed while it
				// is hidden.
				GoldmallScene.this.registerTouchArea(confirmButton);
			}
		}));

		confirmButton.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				Main.getInstance().playBgSound();
				
				for (int i = 0; i < firstPoints.size(); i++) {
					effects.emitStars( firstPoints.get(i).x, firstPoints.get(i).y, itemSprite, Main.getInstance());
				}

				// Registered only when the 1.0s timer fires, so this 0.5s timer ends 1.5s after
				// startTimers.
				confirmButton.registerUpdateHandler(new TimerHandler(0.5f,	new ITimerCallback() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						for (int i = 0; i < secondPoints.size(); i++) {
							effects.emitStars(secondPoints.get(i).x, secondPoints.get(i).y, itemSprite, Main.getInstance());
						}
					}
				}));
			}
		}));

	}
	
	/**
	 * Loads the item list and images in doInBackground, then builds the scene on the UI thread or
	 * returns to GameScene when nothing came back.
	 */
	private final class LoadItemsTask extends AsyncTask<Boolean, Object, ThumbList>  {
	
		@SuppressWarnings("synthetic-access")
		@Override protected void onPreExecute() {
			loading = true;
			
			// Full alpha hides the scene behind the indicator while nothing is built yet;
			// onPostExecute sets it back to 0.3.
			IndicatorScene.getInstance().overlay.setAlpha(1);
			
			// The last argument makes the indicator modal for touch, so the parent scene receives
			// no touches while loading.
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			
			super.onPreExecute();
		}
		
		@Override
		protected ThumbList doInBackground(Boolean... params) {
			GoldMallApi api = new GoldMallApi();
			// Written on the background thread; onPostExecute reads this field as well as result,
			// and both refer to the same list.
			thumbList = (ThumbList) api.getGoldMallInquiry();

			// A failed inquiry gives null, which onPostExecute sends back to GameScene.
			if (thumbList != null) for (Thumb thumb : thumbList.thumbs) {
				new StringBuilder("ID : ").append(thumb.id);
				new StringBuilder("URL : ").append(thumb.winnerImageUrl);

				String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.nabuza/";

				String cacheFileName = null;
				try {
					cacheFileName = URLEncoder.encode(thumb.winnerImageUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				new StringBuilder("FILE NAME : ").append(cacheDirPath).append(cacheFileName);

				//파일 이름을 URL인코딩한 것으로 변경
				File downloadedFile = new File(cacheDirPath +"" + cacheFileName);

				
					// A cached file is decoded directly; if it cannot be decoded, BitmapFactory
					// gives null and the image stays null.
					if ( downloadedFile.exists() ) {
						thumb.image = BitmapFactory.decodeFile(cacheDirPath + "" + cacheFileName);
					} else {
						thumb.image = null;
						try {
							// On a cache miss, the image is downloaded, decoded, then written to
							// the cache as PNG so the next load takes the branch above.
							InputStream is = new URL(thumb.winnerImageUrl).openStream();
							thumb.image = BitmapFactory.decodeStream(is);
							is.close();
							// Data that decodes as no image leaves the image null and is not cached.
							if (thumb.image == null) throw new IOException("No image at " + thumb.winnerImageUrl);

							//사진 디렉토리 생성
							File cacheDir = new File(cacheDirPath);
							if( !cacheDir.exists() ) {
								// mkdir creates only the last directory level, so the external
								// storage root must already exist.
								cacheDir.mkdir();
							}

							File file = new File(cacheDirPath, cacheFileName);
							OutputStream outStream = new FileOutputStream(file);
							thumb.image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
							outStream.flush();
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			}

			return thumbList;
		}
		
		@SuppressWarnings({ "synthetic-access", "unused" })
		@Override
		protected void onProgressUpdate(final Object[] values) {
		}
		
		@Override
		protected void onPostExecute(final ThumbList result) {
			// A null list or an empty one both take the else branch back to GameScene.
			if (result != null && result.thumbs.size() != 0) {
				GameUtils.setTextureFolder(false);

				// The exit button image becomes the confirm button's texture.
				final BitmapTextureAtlas exitAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
				exitRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitAtlas, Main.getInstance(), "help_exit_btn.png");

				exitAtlas.load();

				itemTexture = new ArgbTextureSource(thumbList.thumbs.get(0).image);
				
				// The item image is placed at the atlas origin, so it must fit within 512 by 1024
				// pixels.
				itemAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				itemAtlas.addTextureAtlasSource(itemTexture, 0, 0);
	
				itemAtlas.load();

				itemRegion = TextureRegionFactory.extractFromTexture(itemAtlas, itemTexture);

				// BACKGROUND SETUP
				setBackground(new SpriteBackground(BackgroundBoard.getInstance().sprite));

				itemSprite = new Sprite(0f, 0f, itemRegion, Main.getInstance().engine.mVertexBufferObjectManager);
				attachChild(itemSprite);

				// The shared jewel and gold button sprites may still be attached to another scene,
				// so each is detached before attaching here, as in getInstance.
				jewelSprite = JewelButton.getInstance().sprite;
				
				if (jewelSprite.getParent() == null) {
					attachChild(jewelSprite);
					registerTouchArea(jewelSprite);
				} else {
					jewelSprite.detachSelf();
					attachChild(jewelSprite);
					registerTouchArea(jewelSprite);
				}
				
				goldSprite = GoldButton.getInstance().sprite;
				
				if (goldSprite.getParent() == null) {
					attachChild(goldSprite);
					registerTouchArea(goldSprite);
				} else {
					goldSprite.detachSelf();
					attachChild(goldSprite);
					registerTouchArea(goldSprite);
				}
			
				// Confirm button, shown once the timers have run
				confirmButton = new Sprite(132, 672, exitRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
	
					boolean pressed = false;
	
					@SuppressWarnings("synthetic-access")
					@Override
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
						// pressed tracks whether the finger is currently over the button, so a
						// release after dragging away does not submit.
						switch (pSceneTouchEvent.getAction()) {
							case TouchEvent.ACTION_DOWN:
								pressed = true;
								setScale(1.1f);
								Main.playFx();
								break;
							// Only a release that follows a press inside the button starts
							// WinningConfirmTask with the whole list; the task reads only its head
							// item.
							case TouchEvent.ACTION_UP:
								if (pressed) {
									setScale(1.0f);

									WinningConfirmTask confirmTask = new WinningConfirmTask();
									
									ThumbList[] list = { thumbList };
									
									confirmTask.execute(list);
									
									// Hiding the button and dropping its touch area blocks a
									// second submission while the request runs. startTimers brings
									// it back for the next item, or for this one if it is refused.
									setVisible(false);
									GoldmallScene.this.attachChild(this);
								}
								break;
							case TouchEvent.ACTION_OUTSIDE:
								if (pressed) {
									pressed = false;
									setScale(1.0f);
								}
								break;
							// With touch binding on, MOVE events keep arriving after the finger
							// leaves the button, so the local bounds check decides whether it
							// still counts as pressed.
							case TouchEvent.ACTION_MOVE:
								if (mWidth > pTouchAreaLocalX
										&& 0 < pTouchAreaLocalX
										&& getHeight() > pTouchAreaLocalY
										&& 0 < pTouchAreaLocalY) {
									pressed = true;
									setScale(1.1f);
								} else {
									pressed = false;
									setScale(1.0f);
								}
								break;
						}
						// Every event is consumed, so touches on the button do not reach entities
						// behind it.
						return true;
					}
				};
				
				attachChild(confirmButton);
				confirmButton.setVisible(false);

				
				// Binding on down keeps routing the rest of a gesture to the touched area;
				// front-to-back traversal lets the topmost entity take the touch first.
				mTouchAreaBindingOnActionDownEnabled = true;
				mOnAreaTouchTraversalFrontToBack = true;
				mTouchAreaBindingOnActionMoveEnabled = true;

				firstPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				firstPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				firstPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				firstPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				firstPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				firstPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
	
				secondPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				secondPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				secondPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				secondPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				secondPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));
				secondPoints.add(new Point((int) Math.random() * 20 + 240, (int) Math.random() * 50 + 50));

				// Starts the reveal sequence for the first item.
				startTimers();

				IndicatorScene.getInstance().back();
				IndicatorScene.getInstance().overlay.setAlpha(0.3f);
			} else {
				// When the load fails, jewelSprite stays null, so the next getInstance builds a
				// new scene and loads again.
				Main.getInstance().runOnUiThread(new Runnable(){

					@Override
					public void run() {
					}
					
				});
				
				IndicatorScene.getInstance().back();
				IndicatorScene.getInstance().overlay.setAlpha(0.3f);

				Main.getInstance().switchScene(GameScene.getInstance());
			}

			loading = false;
			
			super.onPostExecute(result);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected void onCancelled() {
			loading = false;
			
			super.onCancelled();
		}
	}
	
	/**
	 * Submits the head item as won, then advances to the next item or leaves the scene.
	 */
	private final class WinningConfirmTask extends AsyncTask<ThumbList, Object, Setting> {
		
		@SuppressWarnings("synthetic-access")
		@Override
		protected void onPreExecute() {
			loading = true;
			
			// The overlay alpha is not changed here, so it keeps the 0.3 that the load left and
			// the item stays partly visible.
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}
		
		@Override
		protected Setting doInBackground(final ThumbList[] params) {
			GoldMallApi api = new GoldMallApi();
			Setting response;
			
			// The submitted id is always the head item, which is the one on screen.
			int itemId = params[0].thumbs.get(0).id;
			
			int letterCount = GameUtils.saveData.letterCount;
			
			ServerClient client = new ServerClient();
			client.addParam("token", GameUtils.authToken);
			client.addParam("goldmall_item_id", Integer.toString(itemId));
			// The locally saved letter count is sent; on success, the server's invitationCount
			// replaces it.
			client.addParam("invitation_count", Integer.toString(letterCount));
			
			response = (Setting) client.getRequest("/goldmall_players/winning_confirm/", 151);

			return response;
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		protected void onProgressUpdate(final Object[] values) {}
		
		@SuppressWarnings("synthetic-access")
		@Override
		protected void onPostExecute(final Setting result) {
			
			// A missing or non-"OK" message leaves the item list untouched and returns to GameScene;
			// startTimers brings the confirm button back for when the scene is shown again.
			if (result == null || result.message == null || !result.message.equalsIgnoreCase("OK")) {
				// The head item is kept, so the same item will be offered again with its timers
				// restarted.
				startTimers();
				Main.getInstance().runOnUiThread(new Runnable(){
					@Override
					public void run() {
					}
				});

				IndicatorScene.getInstance().back();
				IndicatorScene.getInstance().overlay.setAlpha(0.3f);

				Main.getInstance().switchScene(GameScene.getInstance());
			} else {
				// Gold comes from result.ownGold and jewels from result.ownJade. Each is written to the
				// button, the profile and saveData so all three match.
				GoldButton.getInstance().setAmount(result.ownGold);
				GameUtils.saveData.user.gold = result.ownGold;
				GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;

				JewelButton.getInstance().setAmount(result.ownJade);
				GameUtils.saveData.user.jade = result.ownJade;
				GameUtils.saveData.lastJade = GameUtils.saveData.user.jade;

				// The invitation count comes from the server, not from a local decrement.
				GameUtils.saveData.letterCount = result.invitationCount;

				// A requestDeliveryInfo of "true" opens a mail draft addressed with the player UUID.
				if (thumbList.thumbs.get(0).requestDeliveryInfo.equalsIgnoreCase("true")) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:prize+" + GameUtils.playerUuid + "@shop.example"));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,	Main.getInstance().getString(R.string.mail_goldmall));
					Main.getInstance().startActivity(	emailIntent);
				}

				// Removing the head makes the next item the current one for both the display and
				// the next submission.
				thumbList.thumbs.remove(0);

				if (thumbList.thumbs.size() != 0) {
					// Drop the previous item's image from the atlas before adding the next one
					TextureAtlas atlas = itemAtlas;
					// Clearing the sources leaves only the new image in the atlas, and the flag
					// makes the atlas upload again so itemSprite's region shows it.
					atlas.mTextureAtlasSources.clear();
					atlas.mUpdateOnHardwareNeeded = true;

					itemTexture = new ArgbTextureSource(thumbList.thumbs.get(0).image);
					
					itemAtlas.addTextureAtlasSource(itemTexture, 0, 0);

					// The reveal sequence reruns for the new item, with a fresh set of timers.
					startTimers();
				} else {
					// After the last item, a pending level-up takes priority over returning to
					// GameScene.
					if (GameUtils.saveData.user.level > GameUtils.saveData.user.topLevel) {
						Main.getInstance().switchScene(LevelUpScene.getInstance(true));
					} else {
						Main.getInstance().switchScene(GameScene.getInstance());
					}
				}

				// The overlay alpha is left at 0.3 on this path as well.
				IndicatorScene.getInstance().back();
			}

			loading = false;
			
			super.onPostExecute(result);
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected void onCancelled() {
			loading = false;
			
			super.onCancelled();
		}
	}
}
