/*
 * Shows the player's inbox of gifts as a vertically scrolling list, one row per item, plus letter
 * slots and accept controls, all in one reused scene. The constructor loads every texture region
 * and then buildScene creates the layers, controls and rows from GameUtils.saveData.inbox.items.
 * getInstance either builds the scene or re-syncs the reused instance with the save data. Touches
 * inside the list band go to a click detector and a scroll detector, which move the rows through
 * onScroll, onScrollFinished and snapMessages. Accepting a row runs AcceptOneTask and accepting
 * all runs AcceptAllTask; both call PlayerApi.useInvitation on a worker thread, update
 * letterCount, jade and inboxCount, and then refresh the slots and the empty state. The messages
 * list, messageCount and firstMessage are shared state that removal, scrolling and the tasks must
 * keep in step.
 */
package com.syrator.nabuza;

import android.os.AsyncTask;

import com.syrator.nabuza.api.PlayerApi;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.custom.ScoreSprite;
import com.syrator.nabuza.dialog.BadgeMenuButton;
import com.syrator.nabuza.dialog.CountBadge;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ClickDetector;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

/**
 * Acts as its own scene touch listener and as the listener of both detectors, so list touches are
 * routed back into this class.
 */
final public class MessageScene extends Scene implements IOnSceneTouchListener, ClickDetector.IClickDetectorListener, ScrollDetector.IScrollDetectorListener {

	/**
	 * reset() sets this back to null, so the next getInstance() builds a fresh scene from the current
	 * inbox.
	 */
	private static MessageScene instance = null;
	/**
	 * Created only when the inbox has items, in the same branch that makes this scene its own
	 * touch listener, so onSceneTouchEvent runs only once the detectors exist.
	 */
	SurfaceScrollDetector scrollDetector;
	private ClickDetector clickDetector;
	/**
	 * Holds the last scroll amount; onScrollStarted zeroes it, and snapMessages uses it as the
	 * glide velocity.
	 */
	private float scrollOffset = 0;
	/**
	 * Rows in display order; removeMessage keeps each row's list index equal to its tag.
	 */
	final ArrayList<ScoreSprite> messages = new ArrayList<ScoreSprite>();
	/**
	 * Kept equal to messages.size() by buildScene, removeMessage and AcceptAllTask; onScroll and
	 * snapMessages loop up to it.
	 */
	int messageCount = 0;
	/**
	 * Anchor row: the other rows are laid out 72 apart below its y.
	 */
	private ScoreSprite firstMessage;
	private AnimatedSprite character;
	private Text txtEmpty;
	/**
	 * True from a task's onPreExecute until its onPostExecute or onCancelled.
	 */
	private boolean busy = false;
	/**
	 * Shows frame 7 while rows exist and frame 4 in the empty state.
	 */
	private AnimatedSprite acceptAllButton;
	/**
	 * Five letter slots; letters beyond five show only as the count on letterCountBadge.
	 */
	final Sprite letterSlots[] = new Sprite[5];

	/**
	 * The shared CountBadge sprite, moved onto this scene whenever the scene is built or reopened.
	 */
	Sprite letterCountBadge;
	private ITextureRegion rankingBoxRegion;
	private TiledTextureRegion messageButtonRegion;
	private ITextureRegion messageBgBackRegion;
	private TiledTextureRegion characterRegion;
	private TiledTextureRegion levelIconRegion;
	private ITextureRegion letterRegion;
	private Sprite btnExit;
	private TiledTextureRegion leftLetterRegion;
	private TiledTextureRegion rightLetterRegion;
	private ITextureRegion exitButtonRegion;
	private TiledTextureRegion alertButtonRegion;
	private TiledTextureRegion alertWhiteTextRegion;
	private ITextureRegion messageAlertRegion;

	/**
	 * Every region gets its own atlas loaded right away, because buildScene at the end creates
	 * sprites from all of them.
	 */
	private MessageScene() {

		// The folder flag stays true for the first seven atlases and is switched off before the
		// exit-button atlas.
		GameUtils.setTextureFolder(true);
		BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.rankingBoxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, Main.getInstance(), "ranking_yellow_box.png");
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.messageButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "message_btn.png", 2, 1);
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.messageBgBackRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, Main.getInstance(), "message_bg_back.png");
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.characterRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "character_2.png", 2, 1);
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		this.letterRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, Main.getInstance(), "letter.png");
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.leftLetterRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "letter_c.png", 1, 5);
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.rightLetterRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "letter_c_r.png", 1, 5);
		texture.load();

		GameUtils.setTextureFolder(false);
		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
		this.exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, Main.getInstance(), "help_exit_btn.png");
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.alertButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "alert_view_btn.png", 2, 6);
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.alertWhiteTextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "alert_white_text.png", 1, 2);
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.messageAlertRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, Main.getInstance(), "message_alert.png");
		texture.load();

		texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// 3 by 12 gives 36 frames, chosen per row by levelForPlayer.
		this.levelIconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "level_icon.png", 3, 12);
		texture.load();

		// Stretches over the full 480 by 800 area at alpha 0.8.
		Rectangle dimRect = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
		dimRect.i(0f);
		dimRect.setAlpha(0.8f);
		// Runs last, once every region field has been assigned.
		buildScene();
	}

	/**
	 * Sets messageSceneOpen on every call. After the first build, the shared jewel and gold sprites are
	 * moved back onto this scene because other screens also use them.
	 */
	public static MessageScene getInstance() {
		GameUtils.messageSceneOpen = true;
		if(instance == null) {
			instance = new MessageScene();
		}
		else {
			// Runs only when the scene already exists; its rows are left as built, and only
			// controls and counters are brought up to date.
			MessageScene scene = instance;
			JewelButton
					.getInstance().sprite.detachSelf();
			scene.attachChild(JewelButton
					.getInstance().sprite);
			scene.registerTouchArea(JewelButton
					.getInstance().sprite);

			GoldButton
					.getInstance().sprite.detachSelf();
			scene.attachChild(GoldButton
					.getInstance().sprite);
			scene.registerTouchArea(GoldButton.getInstance().sprite);
			// Both are hidden first and then shown again only when no rows remain.
			scene.character.setVisible(false);
			scene.txtEmpty.setVisible(false);
			if(scene.messages.size() > 0) {
				scene.character.setVisible(false);
				scene.txtEmpty.setVisible(false);
				scene.acceptAllButton.mCurrentTileIndex = 7;
			}
			else {
				scene.character.setVisible(true);
				scene.txtEmpty.setVisible(true);
				scene.acceptAllButton.mCurrentTileIndex = 4;
			}
			// Slots are hidden and then the first min(letterCount, 5) are shown: letterCount 3
			// shows slots 0 to 2, and 8 shows all five.
			for(int i = 0; i < 5; i++) {
				scene.letterSlots[i].setVisible(false);
			}

			for(int j = 0; j < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); j++) {
				scene.letterSlots[j].setVisible(true);
			}
			// Both branches end with letterCountBadge on this scene, shown only when letters exceed
			// five.
			if(scene.letterCountBadge.getParent() == null) {
				scene.attachChild(scene.letterCountBadge);
				if(GameUtils.saveData.letterCount <= 5)
					scene.letterCountBadge.setVisible(false);
				else
					scene.letterCountBadge.setVisible(true);
			}
			else {
				scene.letterCountBadge.detachSelf();
				scene.attachChild(scene.letterCountBadge);
				if(GameUtils.saveData.letterCount <= 5)
					scene.letterCountBadge.setVisible(false);
				else
					scene.letterCountBadge.setVisible(true);
			}

			// Shows the empty state when inboxCount reaches zero, even if rows are still listed.
			if(GameUtils.inboxCount<=0){
				scene.showEmptyState();
			}
		}
		return instance;
	}

	/**
	 * tag is both the row's list index and the tag shared by its badge and senderText; the row
	 * whose tag matches is sent to AcceptOneTask.
	 */
	private void removeMessage(int tag) {

		// The size is taken before the list shrinks, so the shift loop below still covers the last
		// row.
		int len = messages.size();

		// The task keeps its own reference to the row, so it can still read itemId and topText
		// after the row leaves the list.
		for(ScoreSprite ms : messages) {
			new StringBuilder("MESSAGE TAG  :  ").append(ms.getTag());
			if(ms.getTag() == tag) {
				new AcceptOneTask().execute(new ScoreSprite[] {
					ms
				});
			}
		}

		// Move the following rows up one slot and shift their tags.
		for(int i = tag; i <= len - 1; i++) {
			// The loop starts at the removed row itself. With tags 0 to 3 and tag 1 removed, rows
			// 1 to 3 move up 72 and get tags 0 to 2, then messages.remove(1) drops the old row 1,
			// leaving tags 0, 1 and 2 at indices 0, 1 and 2.
			messages.get(i).setPosition(messages.get(i).getX(),
					messages.get(i).getY() - 72);
			messages.get(i).badge.setTag(messages.get(i).badge.getTag() - 1);
			messages.get(i).senderText.setTag(messages.get(i).senderText.getTag() - 1);
			messages.get(i).setTag(messages.get(i).getTag() - 1);
		}

		// The list has not changed yet, so index tag still holds the row being removed.
		unregisterTouchArea(messages.get(tag).badge);
		messages.get(tag).detachSelf();
		messages.remove(tag);
		messageCount--;

		// The first row anchors scrolling and snapping, so firstMessage must point at it after any
		// removal.
		if(tag != 0)
			firstMessage = messages.get(0);
		else {
			if(messageCount > 0)
				firstMessage = messages.get(0);
		}

	}

	/**
	 * Leaves the old scene's children and textures as they are; only the static reference is
	 * dropped.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Builds all children; the order of the attachChild calls decides both the draw order and the
	 * layer indices used below.
	 */
	private void buildScene() {

		// These five entities are created before any call to getChildByIndex(0), getChildByIndex(1) or getChildByIndex(3) below.
		for(int k = 0; k < 5; k++) {
			// Layers 0, 1 and 3 are used below: 0 holds the background, 1 the rows and 3 the frame
			// and buttons, so layer 3 draws over the rows.
			Entity layer = new Entity();
			attachChild(layer);
		}

		// The jewel and gold sprites may belong to another scene, so each is detached before it is
		// attached and registered here.
		JewelButton
				.getInstance().sprite.detachSelf();
		this.attachChild(JewelButton
				.getInstance().sprite);
		this.registerTouchArea(JewelButton
				.getInstance().sprite);

		GoldButton
				.getInstance().sprite.detachSelf();
		this.attachChild(GoldButton
				.getInstance().sprite);
		this.registerTouchArea(GoldButton.getInstance().sprite);

		Sprite alertSprite = new Sprite(0, 0, messageAlertRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(3).attachChild(alertSprite);
		// Two-frame character, switched every 200 ms, shown only in the empty state.
		character = new AnimatedSprite(142, 266, characterRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		character.animate(200L);

		// Room for 30 characters; the real x is set once the width is known.
		txtEmpty = new Text(120, 10, GameUtils.defaultFont, Main.getInstance()
				.getString(R.string.not_message), 30,
				new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		txtEmpty.setColor(0, 0, 0);
		// x is 240 minus half of mWidth, so an mWidth of 200 places the text at 140.
		txtEmpty.setPosition(240 - txtEmpty.mWidth / 2, 530);

		Sprite messageBgSprite = new Sprite(0, 187, messageBgBackRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(0).attachChild(messageBgSprite);
		getChildByIndex(0).attachChild(character);
		getChildByIndex(0).attachChild(txtEmpty);
		// Both stay hidden until showEmptyState runs.
		character.setVisible(false);
		txtEmpty.setVisible(false);
		// Frame 0 of the two tiles in alert_white_text.
		AnimatedSprite alertWhiteTextSprite = new AnimatedSprite(0, 698, alertWhiteTextRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		alertWhiteTextSprite.mCurrentTileIndex=(0);
		getChildByIndex(3).attachChild(alertWhiteTextSprite);

		// Exit button; its pressed flag is local to this anonymous sprite.
		btnExit = new Sprite(242, 648, exitButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(TouchEvent touchevent, float pex, float pey) {
				// Case 0 arms the button and case 1 acts only while it is still armed. Case 2
				// re-arms or disarms it by whether the point lies inside 0 to mWidth and 0 to getHeight().
				switch(touchevent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.pressed = true;
						setScale(1.1f);
						Main.playFx();
						break;
					case TouchEvent.ACTION_UP:
						if(this.pressed) {
							setScale(1f);
							// Cleared before switching so other scenes see the message scene as closed.
							GameUtils.messageSceneOpen = false;

							// Returns to FriendRankScene when the last scene name is "TestScene",
							// otherwise to GameScene.
							if(GameUtils.lastSceneName.equals("TestScene")){
								Main.getInstance().switchScene(FriendRankScene.getInstance());
							}
							else{
								Main.getInstance().switchScene(GameScene.getInstance());	
							}
							
							return true;
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if(this.mWidth > pex && pex > 0 && this.getHeight() > pey && pey > 0) {
							pressed = true;
							setScale(1.1f);
						}
						else {
							pressed = false;
							setScale(1f);
						}
						break;
					case TouchEvent.ACTION_OUTSIDE:
						if(pressed) {
							this.pressed = false;
							setScale(1f);
						}
						break;
					default:
						break;
				}
				// Every action is consumed, so no touch area behind the button receives it.
				return true;
			}

		};
		getChildByIndex(3).attachChild(btnExit);
		registerTouchArea(btnExit);
		// Accept-all button, with the same press-tracking pattern as the exit button.
		acceptAllButton = new AnimatedSprite(24, 648, alertButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(TouchEvent touchevent, float pX, float pY) {
				switch(touchevent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.pressed = true;
						setScale(1.1f);
						Main.playFx();
						break;
					case TouchEvent.ACTION_UP:
						if(this.pressed) {
							setScale(1f);
							// With no rows left the release does nothing, so an empty list never
							// starts AcceptAllTask.
							if(messages.size() > 0) {
								new AcceptAllTask()
										.execute(true);

								Main.getInstance().runOnUiThread(new Runnable() {

									@Override
									public void run() {

									}
								});

							}
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if(this.mWidth > pX && pX > 0 && this.getHeight() > pY && pY > 0) {
							pressed = true;
							setScale(1.1f);
						}
						else {
							pressed = false;
							setScale(1f);
						}
						break;
					case TouchEvent.ACTION_OUTSIDE:
						if(pressed) {
							this.pressed = false;
							setScale(1f);
						}
						break;
					default:
						break;
				}
				return true;
			}

		};
		// Frame 7 of the twelve tiles marks the active state; showEmptyState switches to 4.
		acceptAllButton.mCurrentTileIndex = 7;
		getChildByIndex(3).attachChild(acceptAllButton);
		registerTouchArea(acceptAllButton);

		// One row per inbox item, with i as its index and tag.
		for(int i = 0; i < GameUtils.saveData.inbox.items
				.size(); i++) {
			// Sender name through nameOverride plus the localized from text, with room for 100
			// characters; its tag i ties it to the row's accept button.
			Text senderText = new Text(120, 10, GameUtils.defaultFont, GameUtils
					.nameOverride(GameUtils.saveData.inbox.items.get(i).senderId, GameUtils.saveData.inbox.items.get(i).sender) + " "
					+ Main.getInstance().getString(R.string.from), 100, new TextOptions(HorizontalAlign.CENTER),
					Main.getInstance().engine.mVertexBufferObjectManager);
			senderText.setColor(0, 0, 0);
			senderText.setTag(i);
			Text giftTypeText = new Text(120, 34, GameUtils.defaultFont, "", 20, new TextOptions(HorizontalAlign.CENTER),
					Main.getInstance().engine.mVertexBufferObjectManager);

			giftTypeText.setColor(0, 0, 0);
			// giftType 1 means a letter and any other value means jade; the tag 1 or 0 is what
			// both tasks read to add a letter or 50 jade.
			if(GameUtils.saveData.inbox.items.get(i).giftType == 1) {
				giftTypeText.setText(Main.getInstance().getString(R.string.send_letter));
				giftTypeText.setTag(1);
			}
			else {
				giftTypeText.setText(Main.getInstance().getString(R.string.send_jade));
				giftTypeText.setTag(0);
			}
			// Frame chosen from levelForPlayer for the sender's id and gold.
			AnimatedSprite levelIcon = new AnimatedSprite(16, 9, levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			new StringBuilder("LEVEL : ").append(GameUtils
					.levelForPlayer(GameUtils.saveData.inbox.items.get(i).senderId, GameUtils.saveData.inbox.items.get(i).senderGold));
			levelIcon.mCurrentTileIndex=(GameUtils
					.levelForPlayer(GameUtils.saveData.inbox.items.get(i).senderId, GameUtils.saveData.inbox.items.get(i).senderGold));

			// Per-row accept button, tagged i; removeMessage decrements its tag as rows above it
			// are removed.
			AnimatedSprite acceptButton = new AnimatedSprite(326, 3, messageButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

				boolean pressed = false;

				@Override
				public boolean onAreaTouched(TouchEvent touchevent, float pX, float pY) {
					// Only ACTION_DOWN and ACTION_UP are handled, so no move case clears pressed
					// the way the other buttons do.
					switch(touchevent.getAction()) {
						case TouchEvent.ACTION_DOWN:
							new StringBuilder("Y : ").append(touchevent
									.getY());
							// Presses only count inside the visible list area.
							if((int) touchevent.getY() >= 221 &&
									(int) touchevent.getY() <= 572) {
								pressed = true;
								Main.playFx();
							}
							else
								pressed = false;
							// Enlarges the button only when some row's senderText still carries
							// the same tag.
							for(ScoreSprite m : messages) {
								// The button's tag is matched against each row's senderText tag,
								// and that same tag is passed to removeMessage.
								if(m.senderText != null && getTag() == m.senderText
										.getTag()) {
									this.setScale(1.1f);
									break;
								}
							}
							break;
						case TouchEvent.ACTION_UP:
							// Releasing an armed button removes the row whose senderText tag
							// matches its own tag.
							if(this.pressed) {
								for(ScoreSprite m : messages) {
									if(m.senderText != null && getTag() == m.senderText
											.getTag()) {
										removeMessage(getTag());
										break;
									}
								}
								setScale(1f);
							}
							break;
						default:
							break;
					}
					return true;
				}

			};
			acceptButton.setTag(i);
			registerTouchArea(acceptButton);
			// Frame 1 marks a letter and frame 0 marks jade, matching giftType.
			if(GameUtils.saveData.inbox.items.get(i).giftType == 1)
				acceptButton.mCurrentTileIndex=(1);
			else
				acceptButton.mCurrentTileIndex=(0);
			// Rows start at 231 and step by 72, the spacing used by onScroll and snapMessages; row
			// i = 2 starts at 375.
			ScoreSprite messageRow = new ScoreSprite(i * 72 + 231, rankingBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			int itemId = GameUtils.saveData.inbox.items.get(i).id;
			messageRow.senderText = senderText;
			messageRow.topText = giftTypeText;
			messageRow.badge = acceptButton;
			messageRow.itemId = itemId;
			messageRow.attachChild(levelIcon);
			messageRow.attachChild(messageRow.senderText);
			messageRow.attachChild(messageRow.topText);
			messageRow.attachChild(messageRow.badge);
			// Row tag equals its index in messages and the tag of its badge and senderText.
			messageRow.setTag(i);
			// Rows live on layer 1, while messages keeps its own ordered list of them.
			getChildByIndex(1).attachChild(messageRow);
			messages.add(messageRow);
		}
		// Every inbox item adds one row, so both counts match here.
		messageCount = messages.size();

		if(messages.size() != 0)
			firstMessage = messages.get(0);
		// An empty inbox skips creating the detectors, so the scene gets no scene touch listener
		// and scrolling stays off.
		if(GameUtils.saveData.inbox.items.size() <= 0) {
			showEmptyState();
		}
		else {
			scrollDetector = new SurfaceScrollDetector(this);
			clickDetector = new ClickDetector(this);
			scrollDetector.mEnabled = true;
			this.mOnSceneTouchListener = this;
		}

		// Five slots at y 91, 44 apart from x 127, so slot 4 sits at x 303.
		for(int i = 0; i < 5; i++) {
			letterSlots[i] = new Sprite(i * 44 + 127, 91, letterRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			this.attachChild(letterSlots[i]);
		}

		for(int j = 0; j < 5; j++) {
			letterSlots[j].setVisible(false);
		}

		// Same rule as in getInstance: min(letterCount, 5) slots are visible.
		for(int j = 0; j < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); j++) {
			letterSlots[j].setVisible(true);
		}

		// Side animations, switched every 110 and 120 ms.
		AnimatedSprite leftLetter = new AnimatedSprite(77, 80, leftLetterRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		leftLetter.animate(110L);
		this.attachChild(leftLetter);
		AnimatedSprite rightLetter = new AnimatedSprite(342, 80, rightLetterRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		rightLetter.animate(120L);
		this.attachChild(rightLetter);
		// Attached here in either case; the badge shows only when letterCount is above five.
		letterCountBadge=(CountBadge.getInstance().sprite);
		if(letterCountBadge.getParent() == null) {
			attachChild(letterCountBadge);
			if(GameUtils.saveData.letterCount <= 5)
				letterCountBadge.setVisible(false);
			else
				letterCountBadge.setVisible(true);
		}
		else {
			letterCountBadge.detachSelf();

			this.attachChild(letterCountBadge);
			if(GameUtils.saveData.letterCount <= 5)
				letterCountBadge.setVisible(false);
			else
				letterCountBadge.setVisible(true);
		}
		// With binding on ACTION_DOWN and ACTION_MOVE, an area pressed first keeps getting move
		// and up events even outside its bounds, which is why the buttons check pex and pey
		// themselves; front-to-back traversal offers a touch to the topmost area first.
		this.mTouchAreaBindingOnActionDownEnabled = true;
		this.mOnAreaTouchTraversalFrontToBack = true;
		this.mTouchAreaBindingOnActionMoveEnabled = true;
	}

	// Snaps the list back inside the visible area, otherwise lets it glide on.
	private void snapMessages(float velocity) {
		// Without rows, firstMessage may not point at a listed row.
		if(messageCount == 0)
			return;
		// Top limit, checked first: once the first row's bottom edge lies below 231, every row is
		// moved back so the first row starts at 231, with the rest 72 apart over 0.2 s. When both
		// limits are crossed, as in short lists, this check wins.
		if((firstMessage.getHeight() + firstMessage.getY() > 231)) {
			firstMessage.targetY = (231);
			firstMessage.registerEntityModifier(new MoveYModifier(0.2f, firstMessage.getY(), 231));
			for(int i = 1; i < messageCount; i++)
				messages.get(i).registerEntityModifier(
						new MoveYModifier(0.2f, messages.get(i).getY(), firstMessage.targetY + i * 72));
			return;
		}

		// Bottom limit: with 3 rows it is 582 - 216 = 366, so when the first row's bottom edge
		// rises above 366 the first row is moved to start at 366.
		if((firstMessage.getHeight() + firstMessage.getY() < 582 - messageCount * 72)) {
			firstMessage.registerEntityModifier(new MoveYModifier(0.2f, firstMessage.getY(), 582 - messageCount * 72));
			firstMessage.targetY = (582 - messageCount * 72);

			for(int i = 1; i < messageCount; i++)
				messages.get(i).registerEntityModifier(
						new MoveYModifier(0.2f, messages.get(i).getY(), firstMessage.targetY + i * 72));
			return;
		}

		// Within the limits the list glides by ten times the velocity over 0.5 s: a velocity of -4
		// moves each row 40 up.
		firstMessage.targetY = (firstMessage.getY() + velocity * 10);
		firstMessage.registerEntityModifier(
				new MoveYModifier(0.5f, firstMessage.getY(), firstMessage.getY() + 10 * velocity));

		for(int i = 1; i < messageCount; i++)
			messages.get(i).registerEntityModifier(
					new MoveYModifier(0.5f, messages.get(i).getY(), firstMessage.targetY + i * 72));

	}

	/**
	 * Accepts one row: the call runs on the worker thread, and the follow-up runs on the update
	 * and UI threads.
	 */
	final class AcceptOneTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			// The ScoreSprite[] given to execute becomes the varargs array itself, so the cast
			// holds and scores[0] is the accepted row.
			ScoreSprite[] scores = (ScoreSprite[]) arg0;
			PlayerApi api = new PlayerApi();
			// The reply is read as a String; only "OK" in any case counts as success.
			final String result = (String) api
					.useInvitation(scores[0].itemId);

			// A null reply or any other text changes no counter and returns false.
			if(result != null && result.equalsIgnoreCase("OK")) {

				// A letter adds one to letterCount; above five, the badge shows the surplus, so 7
				// letters give 2.
				if(scores[0].topText.getTag() == 1) {
					GameUtils.saveData.letterCount++;
					if(GameUtils.saveData.letterCount > 5) {
						CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
					}
				}
				else {
					// Any non-letter gift adds 50 jade and refreshes the jewel amount.
					GameUtils.saveData.user.jade =GameUtils.saveData.user.jade +50;
					JewelButton
							.getInstance().setAmount(GameUtils.saveData.user.jade);
				}
				// Only successful accepts lower inboxCount, which getInstance and the runnable
				// below use for the empty state.
				GameUtils.inboxCount--;
				// The badge and the empty state change on the game thread, not on this worker.
				Main.getInstance().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {

						BadgeMenuButton.instance.setCount(GameUtils.inboxCount);
						if(GameUtils.inboxCount<=0){
							showEmptyState();
						}
					}

				});

				// Boxed as a Boolean, which onPostExecute unboxes.
				return true;
			}
			else {

				return false;
			}
		}

		@Override
		protected void onCancelled() {

			busy=(false);
		}

		@Override
		protected void onPostExecute(Object result) {

			// Only a successful accept redraws the letter slots.
			boolean res = (Boolean) result;
			if(res) {
				Main.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						updateSlots();
					}

				});
			}
			busy=(false);
		}

		@Override
		protected void onPreExecute() {

			// Runs before doInBackground.
			busy=(true);

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object[] values) {

		}

	}

	/**
	 * Accepts every listed row, from the last row to the first.
	 */
	final class AcceptAllTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			PlayerApi api = new PlayerApi();
			// Each row gets its own useInvitation call; a failed call leaves that row's counters
			// untouched and moves on.
			for(int i = messages.size() - 1; i >= 0; i--) {

				final String result = (String) api
						.useInvitation(messages.get(i).itemId);
				// The same success rule and rewards as AcceptOneTask.
				if(result != null && result.equalsIgnoreCase("OK")) {

					if(messages.get(i).topText.getTag() == 1) {
						GameUtils.saveData.letterCount++;
						if(GameUtils.saveData.letterCount > 5) {
							CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
						}
					}
					else {
						GameUtils.saveData.user.jade =GameUtils.saveData.user.jade + 50;
						JewelButton
								.getInstance().setAmount(GameUtils.saveData.user.jade);
					}
					// Here the menu badge is set directly from the worker thread, once per
					// accepted row.
					GameUtils.inboxCount--;
					BadgeMenuButton.instance.setCount(GameUtils.inboxCount);
				}
			}

			// Always returns true, so onPostExecute clears every row whatever each call returned.
			return true;
		}

		@Override
		protected void onCancelled() {

			busy=(false);
		}

		@Override
		protected void onPostExecute(Object result) {

			boolean res = (Boolean) result;
			// Closes the IndicatorScene child that onPreExecute opened.
			IndicatorScene.getInstance().back();
			if(res && messages != null) {
				// The size is taken before the runnable runs, which then hides and unregisters
				// every row and its badge.
				final int len = messages.size();
				// Rows are only hidden and unregistered, not detached, and the scroll detector is
				// switched off so the emptied list cannot be dragged.
				Main.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						for(int i = len - 1; i >= 0; i--) {
							messages.get(i).setVisible(false);
							unregisterTouchArea(messages.get(i));
							unregisterTouchArea(messages.get(i).badge);
							scrollDetector.mEnabled = false;
						}
						// Clearing the list and zeroing messageCount together makes snapMessages
						// return at once.
						messages.clear();
						messageCount = 0;
					}

				});
				// Switches to the empty state even when some calls failed.
				showEmptyState();
				Main.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
				// Shows the letters gained from every accepted letter row.
				updateSlots();
			}
			busy=(false);
		}

		@Override
		protected void onPreExecute() {

			busy=(true);
			// Shows IndicatorScene for the whole run; back() on it follows in onPostExecute.
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object[] values) {

		}

	}

	/**
	 * Moves the first row and lays the others out below it.
	 */
	@Override
	public void onScroll(float velocity) {

		if(velocity < 0) {
			if(scrollOffset > velocity)
				scrollOffset = velocity;
		}
		else {
			if(scrollOffset < velocity)
				scrollOffset = velocity;
		}
		// Whatever the branches above pick, scrollOffset ends as this call's value.
		scrollOffset = velocity;
		// Moves the anchor row; the loop below then places each later row at x 46, i times 72
		// below it.
		firstMessage.setPosition(firstMessage.getX(), firstMessage.getY()
				+ velocity);

		for(int i = 1; i < messageCount; i++)
			messages.get(i).setPosition(46,
					firstMessage.getY() + i * 72);

	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, TouchEvent touchevent) {

		// Touches with y strictly between 221 and 572 feed both detectors and are consumed; any
		// touch outside that band snaps the list and returns false.
		if(touchevent.getY() > 221 && touchevent.getY() < 572) {
			clickDetector.onTouchEvent(touchevent);
			scrollDetector.onTouchEvent(touchevent);
			return true;
		}
		else {
			snapMessages(scrollOffset);
		}
		return false;
	}

	@Override
	public void onScrollStarted() {

		// Stops running snap and glide modifiers so they do not pull against the new drag.
		scrollOffset = 0;
		firstMessage.clearEntityModifiers();
		for(ScoreSprite score : messages) {
			score.clearEntityModifiers();
		}
	}

	@Override
	public void onScrollFinished() {

		// Snaps or glides using the last scroll amount.
		snapMessages(scrollOffset);
	}

	/**
	 * Redraws min(letters, 5) slots and, above five, shows letterCountBadge with the surplus; it never
	 * hides letterCountBadge.
	 */
	private void updateSlots() {

		// Hides all slots, then shows the first min(letterCount, 5): with 7 letters all five show
		// and the badge shows 2.
		for(int i = 0; i < 5; i++) {
			letterSlots[i].setVisible(false);
		}
		for(int j = 0; j < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); j++) {
			letterSlots[j].setVisible(true);
		}
		// At five or fewer letters the badge keeps whatever visibility it already had.
		if(GameUtils.saveData.letterCount > 5) {
			CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
			letterCountBadge.setVisible(true);
		}
	}
	/**
	 * Switches accept-all to frame 4 and removes its touch area, then centres the exit button at x
	 * 240 minus half of mWidth.
	 */
	private void showEmptyState() {
		// Changes only the controls; rows on layer 1 are left as they are.
		character.setVisible(true);
		txtEmpty.setVisible(true);
		// Hidden and unregistered, so accept-all takes no touches until the scene is rebuilt.
		acceptAllButton.mCurrentTileIndex = 4;
		acceptAllButton.setVisible(false);
		unregisterTouchArea(acceptAllButton);
		btnExit.setPosition(240 - btnExit.mWidth / 2.0f, 648);
	}
}
