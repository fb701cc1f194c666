package com.syrator.nabuza;

import android.graphics.Point;
import android.graphics.Typeface;
import android.opengl.GLES20;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.CubicBezierCurveMoveModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteGroup;
import org.andengine.entity.sprite.batch.vbo.HighPerformanceSpriteBatchVertexBufferObject;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.StrokeFont;
import org.andengine.opengl.shader.PositionTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributesBuilder;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

public class GameScene2 extends Scene {
	/**
	 * Vertex buffer sized for whole sprites rather than single vertices, used only through
	 * SpriteBatch.
	 */
	private static final class SpriteBatchVbo extends HighPerformanceSpriteBatchVertexBufferObject
	{
		SpriteBatchVbo(final VertexBufferObjectManager manager, final int capacity, final DrawType drawType, final VertexBufferObjectAttributes attributes)
		{
			// Each sprite needs 2 triangles × 3 vertices × 4 floats = 24 floats, so the size
			// handed to the parent is capacity × 24; a capacity of 100 gives 2400.
			super(manager, capacity*2*3*4, drawType, attributes);
		}
	}

	/**
	 * Sprite group that writes position and texture coordinates only, with no per-vertex color,
	 * and draws them with the plain position-and-texture shader. Every child must use the texture
	 * the batch was built with.
	 */
	private static final class SpriteBatch extends SpriteGroup
	{
		/**
		 * Two attributes of 2 floats each, position then texture coordinates. drawWithoutChecks(Sprite) writes
		 * exactly this layout, so both must change together.
		 */
		static final VertexBufferObjectAttributes attributes = new VertexBufferObjectAttributesBuilder(2)
				.add(0, "a_position", 2, GLES20.GL_FLOAT, false)
				.add(3, "a_textureCoordinates", 2, GLES20.GL_FLOAT, false)
				.build();

		/**
		 * Kept with its own type so drawWithoutChecks can reach the buffer array and write offset
		 * without a cast on every sprite.
		 */
		private final SpriteBatchVbo vbo;

		private SpriteBatch(final VertexBufferObjectManager manager, final ITexture texture, final int capacity, final DrawType drawType)
		{
			super(texture, capacity, new SpriteBatchVbo(manager, capacity, drawType, attributes), PositionTextureCoordinatesShaderProgram.getInstance());
			// The cast holds because the constructor above always hands the parent a
			// SpriteBatchVbo.
			vbo = (SpriteBatchVbo)mSpriteBatchVertexBufferObject;
		}

		// Writes the two triangles of one sprite straight into the batch buffer.
		@Override
		public final void drawWithoutChecks(final Sprite sprite) {
			final SpriteBatchVbo buffer = vbo;
			final ITextureRegion region = sprite.getTextureRegion();
			final float sx1 = sprite.getX();
			final float sy1 = sprite.getY();
			final float width = sprite.mWidth;
			final float height = sprite.getHeight();
			final float[] vboData = buffer.mBufferData;
			// Float index at which this sprite's 24 floats start; each vertex is 4 floats, x, y,
			// u, v, in the order the attributes declare.
			final int i = buffer.mBufferDataOffset;
			// Right and bottom edges; the texture region's U2/V2 are mapped onto these so the
			// whole region covers the sprite.
			final float sx2 = width + sx1;
			final float sy2 = height + sy1;
			final float texture_u1 = region.getU();
			final float texture_v1 = region.getV();
			final float texture_u2 = region.getU2();
			final float texture_v2 = region.getV2();
			// First triangle: top-left, bottom-left, top-right.
			vboData[i] = sx1;
			vboData[i + 1] = 	sy1;
			vboData[i + 2] = 	texture_u1;
			vboData[i + 3] = 	texture_v1;
			vboData[i + 4 + 0] = 	sx1;
			vboData[i + 4 + 1] = 	sy2;
			vboData[i + 4 + 2] = 	texture_u1;
			vboData[i + 4 + 3] = 	texture_v2;
			vboData[i + 2*4 + 0] = 	sx2;
			vboData[i + 2*4 + 1] = 	sy1;
			vboData[i + 2*4 + 2] = 	texture_u2;
			vboData[i + 2*4 + 3] = 	texture_v1;
			// Second triangle: top-right, bottom-left, bottom-right, so the two share the diagonal
			// from bottom-left to top-right.
			vboData[i + 3*4 + 0] = 	sx2;
			vboData[i + 3*4 + 1] = 	sy1;
			vboData[i + 3*4 + 2] = 	texture_u2;
			vboData[i + 3*4 + 3] = 	texture_v1;
			vboData[i + 4*4 + 0] = 	sx1;
			vboData[i + 4*4 + 1] = 	sy2;
			vboData[i + 4*4 + 2] = 	texture_u1;
			vboData[i + 4*4 + 3] = 	texture_v2;
			vboData[i + 5*4 + 0] = 	sx2;
			vboData[i + 5*4 + 1] = 	sy2;
			vboData[i + 5*4 + 2] = 	texture_u2;
			vboData[i + 5*4 + 3] = 	texture_v2;
			// Moves the write offset past this sprite's 24 floats, so the third sprite of a frame
			// starts writing at index 48.
			buffer.mBufferDataOffset += 2*3*4;
			f++;
		}
	}

	/**
	 * Template deep-copied in dropAndRefill for every tile, coin overlay and bomb sprite that
	 * moves down one row; getInstance assigns a fresh one on each reuse.
	 */
	static IEntityModifier moveModifier;
	/**
	 * Single scene kept between games; release() clears it so the next getInstance builds a new
	 * one from scratch.
	 */
	static GameScene2 instance;
	private static boolean initialized = false;

	private SpriteBatch tileBatch;
	private SpriteBatch effectBatch;

	/**
	 * Red translucent square over the board, blinked during the last ten seconds of the clock.
	 */
	Rectangle overlayRect;
	/**
	 * Small probe moved with the tutorial hand; collectTutorialTiles selects the tiles it collides
	 * with.
	 */
	Rectangle selectionRect;

	private AnimatedSprite effectSprite;
	private AnimatedSprite topGlowSprite;
	private AnimatedSprite bottomGlowSprite;
	/**
	 * Full width of the timer bar; each tick sets the bar to this width times timeLeftFraction.
	 */
	float timerBarMaxWidth;

	/**
	 * First tile of the current chain; its frameIndex is the color every later plain tile must
	 * match.
	 */
	private CharacterSprite touchedTile;
	/**
	 * Tile under the latest move event.
	 */
	private CharacterSprite dragTile;
	/**
	 * Tile reached by the previous move event, so repeated events over the same cell add nothing.
	 */
	private CharacterSprite lastTile;

	/**
	 * The repeating 0.05 s handler on timerBar that calls updateTimerTick; it is unregistered once
	 * the clock reaches zero.
	 */
	TimerHandler timerUpdater;
	private Text scoreValueText;
	private Text scoreSuffixText;
	AnimatedSprite timerBar;
	Sprite pauseButton;
	AnimatedSprite timeGoldSprite;
	private AnimatedSprite timeFrameSprite;
	private Text scoreText;
	Text countdownText;
	AnimatedSprite levelBadge;
	AnimatedSprite startBanner;
	AnimatedSprite startBannerShadow;
	private AnimatedSprite cloudLeft;
	private AnimatedSprite cloudMid;
	private AnimatedSprite cloudRight;
	private Sprite coinSprite;
	private Sprite smallDragonSprite;
	private AnimatedSprite slot1;
	private AnimatedSprite slot2;
	private AnimatedSprite slot3;
	/**
	 * Tutorial pointer and its instruction panel; tutorialSprite frame 1 means the demonstration
	 * has finished.
	 */
	Sprite handSprite;
	AnimatedSprite tutorialSprite;
	/**
	 * Last-chance badge and number shown during bonus C's extra moves; the number's frame is
	 * extraMoveCount.
	 */
	AnimatedSprite countdownBadge;
	AnimatedSprite countdownNumber;

	/**
	 * True while a finger is on the board; a bomb due at that moment is deferred rather than
	 * dropped.
	 */
	boolean touchDown = false;
	private final boolean debugMode = false;
	/**
	 * Set when a bomb threshold passes during a touch; dropAndRefill drops the bomb after the next
	 * scored move.
	 */
	boolean bombDeferred = false;
	/**
	 * Seconds left on the clock at which a bomb drops.
	 */
	final int[] thresholds = new int[] { 60, 40, 20 };
	/**
	 * Displayed second at which the last threshold was handled. About twenty ticks share one
	 * displayed second, and this keeps a threshold from firing on each of them.
	 */
	int lastThreshold = 0;
	/**
	 * True while a bomb is on the board; without bonus G no second bomb is dropped until useBomb
	 * clears it.
	 */
	boolean spawnLocked = false;
	/**
	 * Makes the next finishSelection throw away the current selection instead of scoring it.
	 */
	boolean forceReset = false;
	/**
	 * Screen position of the previous touch event; tileAt compares it with the current one to find
	 * cells a fast drag skipped.
	 */
	private int lastTouchX = 0;
	private int lastTouchY = 0;
	/**
	 * Key is Point(column, row): column 0 at x 0, row 0 at the bottom (y 590) and row 6 at the top
	 * (y 182). Row 7 holds the new tile waiting above a column while dropAndRefill shifts that
	 * column down.
	 */
	final HashMap<Point, CharacterSprite> tiles = new HashMap<Point, CharacterSprite>();
	/**
	 * Plain tiles in the scored chain, that is matched tiles minus coins, before coin blasts add
	 * more.
	 */
	private int chainCount = 0;
	private final int timeLimit = 60;
	private final int hurryTime = 30;
	/**
	 * Keeps animateSelected from restarting the highlight more than once per selection;
	 * finishSelection clears it.
	 */
	private boolean animating = false;
	/**
	 * Set 1 s after the clock reaches zero; lets bonus C's extra moves proceed.
	 */
	boolean clockExpired = false;
	/**
	 * Set from the item ids in options: 0 gives A, 1 gives E, 2 gives F, 3 gives G and 4 gives C,
	 * while id 5 lowers targetChain to 7.
	 */
	boolean hasBonusA = false;
	boolean hasBonusB = false;
	private boolean hasBonusE = false;
	boolean hasBonusC = false;
	boolean hasBonusD = false;
	private boolean hasBonusF = false;
	boolean hasBonusG = false;
	/**
	 * Moves scored after the clock ran out with bonus C; the fifth ends the game.
	 */
	int extraMoveCount = 0;
	private final int maxSelection = 5;
	/**
	 * Records that the clock ran out while the bonus round was on.
	 */
	boolean roundEnded = false;
	/**
	 * Gauge of the bonus round, starting at 25. Each scored move in the round changes it by the
	 * chain size minus 10 and caps it at 25, and the round ends when it reaches 0 or less.
	 */
	private int levelProgress = 25;
	/**
	 * True while the bonus round runs; tiles then show their +28 frames and scoring uses
	 * levelNumber.
	 */
	boolean roundActive = false;
	/**
	 * Score multiplier, capped at 45 when scoring; it is put back to 1 after any move made outside
	 * the round.
	 */
	private int levelNumber = 1;
	/**
	 * Level saved by bonus F when a round ends, so the next round resumes from it if it is above
	 * 2.
	 */
	private int pendingLevelNumber = 1;
	private boolean levelStarted = false;
	/**
	 * Chain length that starts the round and the highlight: 9 by default, 7 with item 5. It is set
	 * to 15 while the leftover coins are collected, which also turns off the rejection checks in
	 * finishSelection.
	 */
	int targetChain = 9;
	private final int cellSizeLimit = 50;
	private final int boardLimit = 500;
	/**
	 * goldX frame of the last coin dragged into a chain. It indexes minChain, and spawnTiles gives
	 * it to each new coin's goldX sprite; goldXTexture has 3 frames, matching minChain's 3
	 * entries.
	 */
	private int lastSelectedColor = 0;
	boolean timeUp = false;
	/**
	 * Makes sure the ten-second warning is started once, though many ticks show the same second.
	 */
	boolean pauseRequested = false;
	private boolean bonusPending = false;
	/**
	 * Countdown that drains one progress bubble each time it goes below zero outside the round;
	 * updateProgress sets it to 2.0 when a chain is longer than the last.
	 */
	float timerRate = 1.0f;
	final Scene gameLayer = new Scene();
	/**
	 * Only the first 25 entries are created and used.
	 */
	final Sprite[] progressBubbles = new Sprite[68];
	/**
	 * Gate for every board touch; closed while tiles fall, banners show or the game is over.
	 */
	boolean inputEnabled = false;
	/**
	 * Set when 25 bubbles fill; dropAndRefill then calls spawnTiles, whose callback clears it.
	 */
	private boolean coinRequested = false;
	/**
	 * Where the finger was lifted; showScorePopup places the score text near it.
	 */
	private Point touchPoint = new Point();

	/**
	 * Game-state voices: 0 start banner, 1 go, 2 time up, 3 extra moves.
	 */
	final Sound[] sndAchieve = new Sound[4];
	private final Sound[] sndCombo = new Sound[3];
	/**
	 * Indexed by chain length while dragging, capped at targetChain + 1.
	 */
	final Sound[] sndChain = new Sound[15];
	private final Sound[] sndGoodChain = new Sound[7];

	/**
	 * Ticks of the one-second warning sound, stopping at 10.
	 */
	int readySoundCount = 0;
	/**
	 * Coins cleared by the current move; each adds 500 to the base score.
	 */
	private int bonusCount = 0;
	/**
	 * Coins on the board, recounted in finishSelection; more coins drain the bubbles faster.
	 */
	int boardCoinCount = 0;
	/**
	 * Tiles taken by the current move in the order they were taken, including those a coin blast
	 * adds.
	 */
	final ArrayList<CharacterSprite> matchedTiles = new ArrayList<CharacterSprite>();
	/**
	 * Coins dragged into the current move; they are not counted toward the chain's minimum, and
	 * finishSelection runs clearTile on each.
	 */
	final ArrayList<CharacterSprite> removedTiles = new ArrayList<CharacterSprite>();
	/**
	 * Tiles moved or created by the current drop, cleared 0.2 s later.
	 */
	private final ArrayList<CharacterSprite> fallingTiles = new ArrayList<CharacterSprite>();
	/**
	 * Share of the clock left, from 1 down to 0 and below; the bar and the displayed seconds are
	 * both derived from it.
	 */
	float timeLeftFraction = 1.0f;
	int scoreTotal = 0;
	/**
	 * Bubbles filled toward the next coin; an overflow past 25 carries over.
	 */
	int pendingBubbles = 0;
	/**
	 * Tiles counted while dragging, including every tile a dragged coin would clear; it drives
	 * sounds, the highlight and the round start.
	 */
	int chainLength = 0;
	private final int[] columnHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
	/**
	 * Indexed by matchSize capped at 19. Sizes 0 and 1 score nothing and size 2 uses −20, so a
	 * two-tile move takes points away; 5 tiles at level 1 give 5 × 50 × 8 = 2000.
	 */
	private final float[] multipliers = new float[]{0.0f, 0.0f, -20.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f, 11.0f, 13.0f, 15.0f, 17.0f, 19.0f, 22.0f, 26.0f, 30.0f, 35.0f, 40.0f, 50.0f, 60.0f};
	/**
	 * Plain tiles a chain needs, chosen by lastSelectedColor: 2, 3 or 4.
	 */
	private final int[] minChain = new int[]{2, 3, 4};
	/**
	 * Tiles cleared by the move: chainCount, plus one for each tile a coin blast takes.
	 */
	int matchSize = 0;
	/**
	 * chainSize of the previous updateProgress call.
	 */
	private int lastChainSize = 0;
	/**
	 * 49 colors for the tutorial board, read column by column with index = column × 7 + row.
	 * Column 1 holds color 1 in rows 1 to 5, where the tutorial hand starts its drag.
	 */
	private final int[] initialColors = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2};
	/**
	 * Cleared while a finger holds a selection and set again once the move ends; the clock waits
	 * for it before ending the game.
	 */
	boolean needsRefresh = true;
	/**
	 * Item ids chosen for this game; PauseScene receives the same object.
	 */
	ItemIdList options;

	private ITextureRegion handTexture;
	private ITextureRegion timeBlockTexture;
	private TiledTextureRegion titleTexture;
	private ITextureRegion topBgTexture;
	private ITextureRegion timeBlockLineTexture;
	private ITextureRegion midTimeTexture;
	private ITextureRegion bottomBgTexture;
	private TiledTextureRegion dragonTexture;
	private ITextureRegion coinTexture;
	private ITextureRegion smallDragonTexture;
	private TiledTextureRegion rainbowTexture;
	private TiledTextureRegion itemTexture;
	private TiledTextureRegion starEffectTexture;
	private TiledTextureRegion faceTexture;
	private TiledTextureRegion speechTexture;
	private TiledTextureRegion timeGoldTexture;
	private TiledTextureRegion topNTexture;
	private TiledTextureRegion bottomNTexture;
	private TiledTextureRegion boomTexture;
	private TiledTextureRegion boomRandomTexture;
	private TiledTextureRegion coinEffectTexture;
	private TiledTextureRegion bigMoneyTexture;
	private TiledTextureRegion goldXTexture;
	private ITextureRegion pauseTexture;
	TiledTextureRegion timeTexture;
	private ITextureRegion coinSideTexture;
	private ITextureRegion midBgTexture;
	private TiledTextureRegion lastChanceBgTexture;
	private TiledTextureRegion lastChanceTexture;
	private StrokeFont strokeFont;
	private BitmapFont scoreFont;
	private BitmapFont timeFont;
	private TiledTextureRegion tutorialTexture;

	private Sound sndStart;
	Sound sndReady;
	private Sound sndTap;

	private GameScene2(final ItemIdList options) {
		GameUtils.lastSceneName = "GameScene";
		this.options = options;
		// A null options leaves every bonus off and targetChain at 9.
		if (this.options != null) {
			final Iterator<Integer> iterator = this.options.items.iterator();
			while (iterator.hasNext()) {
				switch (iterator.next().intValue()) {
					case 0:
						hasBonusA = true;
						continue;
					case 1:
						hasBonusE = true;
						continue;
					case 2:
						hasBonusF = true;
						continue;
					case 3:
						hasBonusG = true;
						continue;
					case 4:
						hasBonusC = true;
						continue;
					case 5:
						targetChain = 7;
						continue;
					default:
						continue;
				}
			}
		}
		// State 6 makes the first tick of the timer registered in buildScene show the start
		// banner.
		GameUtils.gameState = 6;
		GameUtils.loadingScreen = true;
		// Each image gets its own atlas, loaded at once, so every region exists before buildScene
		// uses it.
		final BitmapTextureAtlas handAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);
		handTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(handAtlas, Main.getInstance(), "handicon.png");
		handAtlas.load();
		final BitmapTextureAtlas fontAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);
		final BitmapTextureAtlas timeBlockAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
		timeBlockTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(timeBlockAtlas, Main.getInstance(), "play_bg_mid_time_block.png");
		timeBlockAtlas.load();
		final BitmapTextureAtlas titleAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 1024, 1024, TextureOptions.BILINEAR);
		// 4 × 11 = 44 frames, so the level badge frame can go no higher than 43.
		titleTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(titleAtlas, Main.getInstance(), "play_titile_n_time.png", 4, 11);
		titleAtlas.load();
		final BitmapTextureAtlas topBgAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		topBgTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(topBgAtlas, Main.getInstance(), "play_bg_top.png");
		topBgAtlas.load();
		final BitmapTextureAtlas timeBlockLineAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
		timeBlockLineTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(timeBlockLineAtlas, Main.getInstance(), "play_bg_mid_time_block_line.png");
		timeBlockLineAtlas.load();
		final BitmapTextureAtlas midTimeAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR);
		midTimeTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(midTimeAtlas, Main.getInstance(), "play_bg_mid_time.png");
		midTimeAtlas.load();
		final BitmapTextureAtlas bottomBgAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		bottomBgTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bottomBgAtlas, Main.getInstance(), "play_bg_bottom.png");
		bottomBgAtlas.load();
		final BitmapTextureAtlas dragonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		dragonTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(dragonAtlas, Main.getInstance(), "play_n_time_dragon.png", 2, 1);
		dragonAtlas.load();
		final BitmapTextureAtlas coinAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);
		coinTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(coinAtlas, Main.getInstance(), "n_coin.png");
		coinAtlas.load();
		final BitmapTextureAtlas smallDragonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 120, TextureOptions.BILINEAR);
		smallDragonTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(smallDragonAtlas, Main.getInstance(), "n_drg.png");
		smallDragonAtlas.load();
		final BitmapTextureAtlas rainbowAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 512, TextureOptions.BILINEAR);
		rainbowTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(rainbowAtlas, Main.getInstance(), "play_n_time_rainbow.png", 1, 6);
		rainbowAtlas.load();
		final BitmapTextureAtlas itemAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 256, TextureOptions.BILINEAR);
		itemTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(itemAtlas, Main.getInstance(), "play_item.png", 2, 4);
		itemAtlas.load();
		final BitmapTextureAtlas starEffectAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		starEffectTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(starEffectAtlas, Main.getInstance(), "coin_all_star_effect.png", 3, 2);
		starEffectAtlas.load();
		final BitmapTextureAtlas effectAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(effectAtlas, Main.getInstance(), "effect.png", 2, 1);
		effectAtlas.load();
		final BitmapTextureAtlas faceAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 512, TextureOptions.BILINEAR);
		faceTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(faceAtlas, Main.getInstance(), "play_face.png", 1, 2);
		faceAtlas.load();
		final BitmapTextureAtlas speechAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 1024, TextureOptions.BILINEAR);
		speechTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(speechAtlas, Main.getInstance(), "play_speech.png", 1, 4);
		speechAtlas.load();
		final BitmapTextureAtlas timeGoldAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 512, TextureOptions.BILINEAR);
		// 2 × 5 = 10 frames; spawnTiles picks the coin kind from whether the current frame is odd
		// or even.
		timeGoldTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(timeGoldAtlas, Main.getInstance(), "time_gold.png", 2, 5);
		timeGoldAtlas.load();
		final BitmapTextureAtlas topNAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		topNTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(topNAtlas, Main.getInstance(), "play_bg_n_top.png", 1, 2);
		topNAtlas.load();
		final BitmapTextureAtlas bottomNAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		bottomNTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bottomNAtlas, Main.getInstance(), "play_bg_n_bottom.png", 1, 2);
		bottomNAtlas.load();
		final BitmapTextureAtlas boomAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);
		boomTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(boomAtlas, Main.getInstance(), "boom_effect.png", 3, 2);
		boomAtlas.load();
		final BitmapTextureAtlas boomRandomAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);
		boomRandomTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(boomRandomAtlas, Main.getInstance(), "boom_random.png", 3, 2);
		boomRandomAtlas.load();
		final BitmapTextureAtlas coinEffectAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		// 7 × 7 = 49 frames. Frames 0 to 6 are the still faces of colors 0 to 4 and coins 5 and 6,
		// each later row of seven is one animation step, and frame 48 is the bomb tile.
		coinEffectTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(coinEffectAtlas, Main.getInstance(), "coin_effect.png", 7, 7);
		coinEffectAtlas.load();
		final BitmapTextureAtlas bigMoneyAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 1024, TextureOptions.BILINEAR);
		bigMoneyTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bigMoneyAtlas, Main.getInstance(), "coin_bigmoney.png", 1, 6);
		bigMoneyAtlas.load();
		final BitmapTextureAtlas goldXAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 16, TextureOptions.BILINEAR);
		goldXTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(goldXAtlas, Main.getInstance(), "play_gold_x.png", 3, 1);
		goldXAtlas.load();
		final BitmapTextureAtlas pauseAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		pauseTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(pauseAtlas, Main.getInstance(), "play_btn_pause_.png");
		pauseAtlas.load();
		final BitmapTextureAtlas timeAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR);
		timeTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(timeAtlas, Main.getInstance(), "play_time.png", 1, 2);
		timeAtlas.load();
		final BitmapTextureAtlas coinSideAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 8, 64, TextureOptions.BILINEAR);
		coinSideTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(coinSideAtlas, Main.getInstance(), "coin_side.png");
		coinSideAtlas.load();
		final BitmapTextureAtlas midBgAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
		midBgTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(midBgAtlas, Main.getInstance(), "play_bg_mid.png");
		midBgAtlas.load();
		final BitmapTextureAtlas playTimeAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR);
		lastChanceBgTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(playTimeAtlas, Main.getInstance(), "play_time.png", 1, 2);
		playTimeAtlas.load();
		final BitmapTextureAtlas lastChanceBgAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
		lastChanceBgTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(lastChanceBgAtlas, Main.getInstance(), "lastchance_bg.png", 3, 1);
		lastChanceBgAtlas.load();
		final BitmapTextureAtlas lastChanceAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		lastChanceTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(lastChanceAtlas, Main.getInstance(), "lastchance.png", 3, 2);
		lastChanceAtlas.load();
		// Style 1 of Typeface is bold; the stroke font draws the score popups.
		strokeFont = new StrokeFont(Main.getInstance().engine.fontManager, fontAtlas, Typeface.create(Typeface.DEFAULT, 1), Color.BLACK, Color.WHITE);
		strokeFont.load();
		FontFactory.setAssetBasePath("font/");
		scoreFont = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/score.fnt", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		scoreFont.load();
		timeFont = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/play_time.fnt");
		timeFont.load();
		// Cleared before the tutorial atlas and the sounds are loaded.
		GameUtils.loadingScreen = false;
		final BitmapTextureAtlas tutorialAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		tutorialTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(tutorialAtlas, Main.getInstance(), "tutorial.png", 1, 2);
		tutorialAtlas.load();
		SoundFactory.setAssetBasePath("sound/");
		// An IOException from any file skips the loads after it and leaves those Sound fields
		// null.
		try {
			sndStart = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "JN001.ogg");
			sndCombo[0] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CD001.ogg");
			sndCombo[1] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CD002.ogg");
			sndCombo[2] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CD003.ogg");
			sndReady = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "AR001.ogg");
			sndChain[0] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS001.ogg");
			sndChain[1] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS002.ogg");
			sndChain[2] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS003.ogg");
			sndChain[3] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS004.ogg");
			sndChain[4] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS005.ogg");
			sndChain[5] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS006.ogg");
			sndChain[6] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS007.ogg");
			sndChain[7] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS008.ogg");
			sndChain[8] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS009.ogg");
			sndChain[9] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS010.ogg");
			sndChain[10] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS011.ogg");
			sndChain[11] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS012.ogg");
			sndChain[12] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS013.ogg");
			sndChain[13] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS014.ogg");
			sndChain[14] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "CS015.ogg");
			sndGoodChain[0] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GS001.ogg");
			sndGoodChain[1] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GS002.ogg");
			sndGoodChain[2] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GS003.ogg");
			sndGoodChain[3] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GS004.ogg");
			sndGoodChain[4] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GS005.ogg");
			sndGoodChain[5] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GS006.ogg");
			sndGoodChain[6] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GS007.ogg");
			sndAchieve[0] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GA001.ogg");
			sndAchieve[1] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GA002.ogg");
			sndAchieve[2] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GA003.ogg");
			sndAchieve[3] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "GA004.ogg");
			sndTap = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "BZ001.ogg");
		} catch (final IOException ex) {
			Debug.c();
		}
		// Both batches draw from coinEffectAtlas only, so only sprites cut from coinEffectTexture may be
		// added. tileBatch holds the 49 board tiles, and effectBatch holds the tiles flying off
		// after a long chain.
		tileBatch = new SpriteBatch(Main.getInstance().engine.mVertexBufferObjectManager, coinEffectAtlas, 100, DrawType.DYNAMIC);
		effectBatch = new SpriteBatch(Main.getInstance().engine.mVertexBufferObjectManager, coinEffectAtlas, 50, DrawType.DYNAMIC);
		// A 10 × 10 probe placed 26 px right of and 20 px below the hand at (74, 254), so it
		// tracks the hand's fingertip.
		selectionRect = new Rectangle(100.0f, 274.0f, 10.0f, 10.0f, Main.getInstance().engine.mVertexBufferObjectManager);
		selectionRect.i(0.0f);
		// buildScene attaches tileBatch and effectBatch, so both must exist before it runs.
		buildScene();
		GameUtils.gameState = 6;
	}

	public static GameScene2 getInstance(final ItemIdList options) {
		if (instance == null) {
			instance = new GameScene2(options);
		} else {
			// Reuse path: every piece of state from the last game is undone in place, so textures
			// and sounds are not loaded again.
			final GameScene2 scene = instance;
			scene.touchDown = false;
			scene.lastThreshold = 0;
			scene.countdownNumber.setVisible(false);
			scene.countdownBadge.setVisible(false);
			scene.countdownBadge.mAnimationRunning = false;
			scene.countdownNumber.mCurrentTileIndex = 5;
			// Fresh template for the drop animation that dropAndRefill deep-copies.
			moveModifier = new MoveByModifier();
			scene.unregisterTouchArea(scene.tutorialSprite);
			scene.handSprite.clearEntityModifiers();
			scene.handSprite.clearUpdateHandlers();
			scene.selectionRect.clearEntityModifiers();
			scene.selectionRect.clearUpdateHandlers();
			scene.tutorialSprite.clearEntityModifiers();
			scene.tutorialSprite.clearUpdateHandlers();
			scene.handSprite.setPosition(74.0f, 254.0f);
			scene.handSprite.detachSelf();
			scene.selectionRect.setPosition(100.0f, 274.0f);
			scene.selectionRect.detachSelf();
			scene.tutorialSprite.setPosition(12.0f, 5.0f);
			scene.tutorialSprite.detachSelf();
			// Unselects tiles left from an interrupted selection, showing the bonus frame +28 or
			// the plain frame just as finishSelection does.
			for (final CharacterSprite tile : scene.matchedTiles) {
				if (scene.roundActive && !tile.hasCoin) {
					tile.stopAnimation(tile.frameIndex + 28);
				} else {
					tile.stopAnimation(tile.frameIndex);
				}
				scene.detachChild(tile.starSprite);
				tile.selected = false;
			}
			scene.matchedTiles.clear();
			for (int i = 0; i < 7; ++i) {
				for (int j = 0; j < 7; ++j) {
					// Removes bombs left on the board and releases spawnLocked so the new game can
					// drop bombs again.
					if (scene.tiles.get(new Point(i, j)).hasBomb) {
						scene.getChildByIndex(2).detachChild(scene.tiles.get(new Point(i, j)).bombSprite);
						scene.spawnLocked = false;
						scene.tiles.get(new Point(i, j)).hasBomb = false;
					}
					// Stops any running animation and shows the tile's plain frame.
					scene.tiles.get(new Point(i, j)).stopAnimation(scene.tiles.get(new Point(i, j)).frameIndex);
				}
			}
			scene.lastTouchX = 0;
			scene.lastTouchY = 0;
			scene.slot1.mCurrentTileIndex = 0;
			scene.slot2.mCurrentTileIndex = 0;
			scene.slot3.mCurrentTileIndex = 0;
			scene.levelBadge.mCurrentTileIndex = 0;
			scene.roundEnded = false;
			GameUtils.lastSceneName = "GameScene";
			scene.timeGoldSprite.stopAnimation(0);
			GameUtils.gameState = 6;
			scene.levelBadge.setVisible(false);
			scene.timerBar.clearEntityModifiers();
			scene.timerBar.clearUpdateHandlers();
			scene.startBanner.clearUpdateHandlers();
			scene.startBanner.clearEntityModifiers();
			scene.startBannerShadow.clearEntityModifiers();
			scene.startBannerShadow.clearUpdateHandlers();
			scene.timerRate = 1.0f;
			scene.coinRequested = false;
			// Puts the timer bar back at its full 480 px.
			scene.timeTexture.setTextureWidth(480.0f);
			scene.timerBar.setWidth(480.0f);
			scene.clockExpired = false;
			scene.extraMoveCount = 0;
			scene.hasBonusA = false;
			scene.hasBonusB = false;
			scene.hasBonusC = false;
			scene.hasBonusD = false;
			scene.hasBonusF = false;
			scene.hasBonusE = false;
			scene.hasBonusG = false;
			GameUtils.resultPending = false;
			GameUtils.resultShown = false;
			scene.startBanner.clearUpdateHandlers();
			scene.overlayRect.clearUpdateHandlers();
			scene.timeGoldSprite.setVisible(true);
			scene.timeFrameSprite.setPosition(50.0f, 116.0f);
			scene.timeFrameSprite.setVisible(false);
			scene.overlayRect.setVisible(false);
			scene.topGlowSprite.setVisible(false);
			scene.bottomGlowSprite.setVisible(false);
			scene.cloudLeft.setVisible(false);
			scene.cloudMid.setVisible(false);
			scene.cloudRight.setVisible(false);
			scene.coinSprite.setVisible(false);
			scene.smallDragonSprite.setVisible(false);
			scene.hideProgressBubbles();
			scene.timerBar.clearUpdateHandlers();
			scene.levelNumber = 1;
			scene.levelStarted = false;
			scene.timeLeftFraction = 1.0f;
			scene.readySoundCount = 0;
			scene.pendingBubbles = 0;
			scene.scoreTotal = 0;
			scene.timeUp = false;
			scene.pauseRequested = false;
			scene.roundActive = false;
			scene.options = options;
			scene.scoreText.setText("" + scene.scoreTotal);
			scene.scoreText.setPosition(469.0f - scene.scoreText.mWidth, 104.0f);
			for (int i = 0; i < 7; ++i) {
				for (int j = 0; j < 7; ++j) {
					// Coins are the tiles with frameIndex 5 or 6; their overlays are removed here,
					// and the recoloring below gives them a new frameIndex.
					if (scene.tiles.get(new Point(i, j)).frameIndex == 5 || scene.tiles.get(new Point(i, j)).frameIndex == 6) {
						scene.tiles.get(new Point(i, j)).bigMoneySprite.detachSelf();
						scene.tiles.get(new Point(i, j)).goldXSprite.detachSelf();
						scene.tiles.get(new Point(i, j)).hasCoin = false;
					}
				}
			}
			// Cycles through the board layouts and wraps after the last; with three layouts the
			// index goes 0, 1, 2, 0.
			if (GameUtils.boardLayoutIndex >= GameUtils.boardLayouts.size() - 1) {
				GameUtils.boardLayoutIndex = 0;
			} else {
				GameUtils.boardLayoutIndex++;
			}
			scene.targetChain = 9;
			// The HashSet drops repeated item ids, so each bonus fills at most one slot;
			// setBonusSlot fills three slots and ignores the rest.
			final Iterator iterator = new ArrayList<>(new HashSet(scene.options.items)).iterator();
			while (iterator.hasNext()) {
				switch ((Integer) iterator.next()) {
					case 0:
						scene.hasBonusA = true;
						scene.setBonusSlot(1);
						continue;
					case 1:
						scene.hasBonusE = true;
						scene.setBonusSlot(2);
						continue;
					case 2:
						scene.hasBonusF = true;
						scene.setBonusSlot(3);
						continue;
					case 3:
						scene.hasBonusG = true;
						scene.setBonusSlot(4);
						continue;
					case 4:
						scene.hasBonusC = true;
						scene.setBonusSlot(5);
						continue;
					case 5:
						scene.targetChain = 7;
						scene.setBonusSlot(6);
						continue;
					default:
						continue;
				}
			}
			// Runs 0 to 48 column by column, the same order as initialColors and the layout
			// strings.
			int cellIndex = 0;
			for (int i = 0; i < 7; ++i) {
				for (int j = 0; j < 7; ++j) {
					// A first game ever uses the tutorial layout. Otherwise bonus E takes one
					// digit per cell from the current layout string, and without it each tile gets
					// a random color.
					if (scene.hasBonusE) {
						if (!GameUtils.getBoolPref("TUTORIAL_ALREADY_SHOW")) {
							scene.tiles.get(new Point(i, j)).frameIndex = scene.initialColors[cellIndex];
							scene.tiles.get(new Point(i, j)).mCurrentTileIndex = scene.initialColors[cellIndex];
						} else {
							new StringBuilder(" VALUE : ").append(GameUtils.boardLayouts.get(GameUtils.boardLayoutIndex).charAt(cellIndex));
							final String value = Character.toString(GameUtils.boardLayouts.get(GameUtils.boardLayoutIndex).charAt(cellIndex));
							scene.tiles.get(new Point(i, j)).frameIndex = Integer.valueOf(value);
							scene.tiles.get(new Point(i, j)).mCurrentTileIndex = Integer.valueOf(value);
						}
					} else if (!GameUtils.getBoolPref("TUTORIAL_ALREADY_SHOW")) {
						scene.tiles.get(new Point(i, j)).frameIndex = scene.initialColors[cellIndex];
						scene.tiles.get(new Point(i, j)).mCurrentTileIndex = scene.initialColors[cellIndex];
					} else {
						// Math.random() × 5 truncated gives 0 to 4, so a random fill never places
						// a coin.
						final int color = (int) (Math.random() * 5.0);
						scene.tiles.get(new Point(i, j)).frameIndex = color;
						scene.tiles.get(new Point(i, j)).mCurrentTileIndex = color;
					}
					cellIndex++;
				}
			}
			// Start text matching updateTimerTick's formula, 77 seconds, or 87 with bonus A.
			if (!scene.hasBonusA) {
				scene.countdownText.setText("77");
			} else {
				scene.countdownText.setText("87");
			}
			scene.countdownText.setPosition(240.0f - scene.countdownText.mWidth / 2.0F, 658.0f);
			scene.timerBarMaxWidth = 480.0f;
			GameUtils.gameState = 6;
			// The tutorial runs once: the preference is stored before it starts, and the tutorial
			// begins 0.5 s later with input off. Later games show the start banner at once.
			if (!GameUtils.getBoolPref("TUTORIAL_ALREADY_SHOW")) {
				GameUtils.putBooleanPref("TUTORIAL_ALREADY_SHOW", true);
				scene.inputEnabled = false;
				scene.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
					@Override
					public final void onTimePassed(final TimerHandler timerHandler) {
						scene.startTutorial();
					}
				}));
			} else {
				scene.showStartBanner();
			}
			// Time-up unregisters the pause button, so it is registered again for the new game.
			scene.registerTouchArea(scene.pauseButton);
		}
		Main.getInstance().switchMusic(2);
		return instance;
	}

	public static void release() {
		instance = null;
	}

	/**
	 * Plays the highlight on every selected tile once the chain is long enough: seven 30 ms frames
	 * stepping 7 apart, so color 2 runs 9, 16, 23, 30, 37, 16, 44, plus star frames 3 to 5.
	 */
	final void blinkSelected() {
		for (int i = matchedTiles.size()-1; i >=0; --i) {
			matchedTiles.get(i).animate(new long[] { 30L, 30L, 30L, 30L, 30L, 30L, 30L }, new int[] { (matchedTiles.get(i)).frameIndex+7,  (matchedTiles.get(i)).frameIndex+14,  (matchedTiles.get(i)).frameIndex+21,  (matchedTiles.get(i)).frameIndex+28,  (matchedTiles.get(i)).frameIndex+35,  (matchedTiles.get(i)).frameIndex+14,  (matchedTiles.get(i)).frameIndex+42 });
			(matchedTiles.get(i)).starSprite.animate(new long[] { 30L, 30L, 30L }, new int[] { 3,4,5  });
		}
	}

	// Runs every 0.05 s while the round timer is registered and drives the game states.
	private void updateTimerTick(){
		switch (GameUtils.gameState) {
			case 1: {
				// One tick every 0.05 s: 1 / 0.00065 ≈ 1538 ticks ≈ 77 s, matching the 77
				// displayed seconds. With bonus A, 1 / 0.00055 ≈ 1818 ticks ≈ 91 s spread over 87
				// displayed seconds.
				if (!hasBonusA) timeLeftFraction -= 0.00065f; else timeLeftFraction -= 0.00055f;

				float percentage = timeLeftFraction;

				int seconds;
				// For example, half the clock left shows (int)(77 × 0.5) = 38.
				if (!hasBonusA) seconds = (int) (77.0F * percentage);
				else seconds = (int) (87.0F * percentage);

				// At ten seconds the red overlay starts; a repeating 1 s handler plays the warning
				// sound.
				if (seconds == 10 && !pauseRequested) {
					pauseRequested = true;
					overlayRect.setVisible(true);
					overlayRect.registerUpdateHandler(new TimerHandler(1.0f, true, new ITimerCallback() {
						@Override
						public final void onTimePassed(final TimerHandler timerHandler) {
							// The ready sound plays once a second for ten ticks, then the overlay hides.
							if (readySoundCount < 10) {
								if (GameUtils.getBoolPref("SET_FX")) sndReady.play();
								readySoundCount = 1 + readySoundCount;
							} else {
								overlayRect.setVisible(false);
								overlayRect.unregisterUpdateHandler(timerHandler);
							}
						}
					}));
				}

				// Only the displayed value is clamped; percentage may go below zero and is handled
				// below.
				if (seconds < 0) seconds = 0;

				if (!bombDeferred) {
					for (final int threshold : thresholds) {
						// A threshold fires only on the first tick that shows its second, because
						// lastThreshold then equals seconds.
						if (lastThreshold != seconds && threshold == seconds) {
							// No bomb is dropped while a finger is still selecting. bombDeferred
							// defers it to the end of dropAndRefill, so a rejected selection
							// leaves it pending until a later move is scored.
							if (!touchDown) {
								lastThreshold = seconds;
								bombDeferred = false;
								// With bonus G a bomb drops even when one is already on the board.
								if (hasBonusG || !spawnLocked) {
									spawnLocked = true;
									spawnItem();
								}
							} else {
								lastThreshold = seconds;
								bombDeferred = true;
							}
						}
					}
				}
				countdownText.setText(String.valueOf(seconds));
				countdownText.setPosition(240.0f - countdownText.mWidth / 2.0F, 658.0f);

				// The bar never gets a negative width.
				if (percentage <= 0.0f) {
					timeUp = true;
					percentage = 0.0f;
				}
				final float barWidth = timerBarMaxWidth * percentage;
				timeTexture.setTextureWidth((float) (int) barWidth);
				timerBar.setWidth(barWidth);

				// While a selection is held, needsRefresh is false, so the end waits until that
				// move is finished.
				if (percentage <= 0.0f && needsRefresh) {
					// Stops the repeating tick; the one-shot handler below runs updateTimerTick
					// once more in state 7.
					timerBar.unregisterUpdateHandler(timerUpdater);
					timeUp = true;
					inputEnabled = false;
					unregisterTouchArea(pauseButton);
					countdownText.setText("0");
					countdownText.setPosition(240.0f - countdownText.mWidth / 2.0F, 658.0f);
					timerBar.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
						@Override
						public final void onTimePassed(final TimerHandler timerHandler) {
							// clockExpired records that the clock has run out. finishSelection and
							// showScorePopup read it to allow bonus C's extra moves.
							clockExpired = true;
							GameUtils.gameState = 7;
							updateTimerTick();
						}
					}));
				}
				// Bubble drain outside the round. With no coin on the board timerRate falls 0.025
				// per tick, so from 1.0 a bubble empties every 41 ticks, about 2 s. With one coin
				// it falls 0.05, about 1 s.
				if (!roundActive) {
					timerRate -= ((boardCoinCount != 0) ? (boardCoinCount * 2 * 2) : 2) * 0.025f / 2.0f;
					if (timerRate < 0.0f && pendingBubbles > 0) {
						--pendingBubbles;
						final int bubble = pendingBubbles;
						if (!timeUp) progressBubbles[bubble].setVisible(false);
						timerRate = 1.0f;
					}
				}
				break;
			}
			// States 2 to 4 only hold input off.
			case 2:
				inputEnabled = false;
				break;
			case 3:
				inputEnabled = false;
				break;
			case 4:
				inputEnabled = false;
				break;
			// State 5 resumes play and input.
			case 5:
				GameUtils.gameState = 1;
				inputEnabled = true;
				break;
			// Start banner for a freshly built scene, the same sequence as showStartBanner. State
			// 3 is set at the end so this branch runs only once.
			case 6: {
				for (int i = 0; i < instance.getChildCount(); ++i) {
					instance.getChildByIndex(i).setChildrenVisible(true);
				}
				inputEnabled = false;
				startBannerShadow.setScale(1.0f);
				startBannerShadow.setPosition(78.0f, 337.0f);
				startBannerShadow.mCurrentTileIndex = 0;
				startBanner.setPosition(213.0f, 243.0f);
				startBanner.mCurrentTileIndex = 0;
				startBannerShadow.setVisible(true);
				startBanner.setVisible(true);
				if (GameUtils.getBoolPref("SET_FX")) sndAchieve[0].play();
				// Frame 0 shows for 1 s, frame 1 for 0.5 s, then 0.3 s later the clock starts in
				// state 1: play begins about 1.8 s after the banner.
				startBanner.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
					@Override
					public final void onTimePassed(final TimerHandler timerHandler) {
						startBanner.mCurrentTileIndex = 1;
						if (GameUtils.getBoolPref("SET_FX")) sndAchieve[1].play();
						if (hasBonusB) setRoundActive(true); else inputEnabled = true;
						startBanner.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
							@Override
							public final void onTimePassed(final TimerHandler timerHandler) {
								startBanner.setVisible(false);
								startBannerShadow.setVisible(false);
								startBanner.registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
									@Override
									public final void onTimePassed(final TimerHandler timerHandler) {
										GameUtils.gameState = 1;
										timerBar.registerUpdateHandler(timerUpdater = new TimerHandler(0.05f, true, new ITimerCallback() {
											@Override
											public final void onTimePassed(final TimerHandler timerHandler) {
												updateTimerTick();
											}
										}));
										startBanner.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
											@Override
											public final void onTimePassed(final TimerHandler timerHandler) {
												// timeGoldSprite alternates odd and even frames,
												// resting 800 ms on 1 and on 0, for 10000 loops.
												timeGoldSprite.animate(new long[]{800L, 50L, 50L, 50L, 50L, 800L, 50L, 50L, 50L, 50L}, new int[]{1, 3, 5, 7, 9, 0, 2, 4, 6, 8}, 10000);
											}
										}));
										inputEnabled = true;
									}
								}));
							}
						}));
					}
				}));
				GameUtils.gameState = 3;
				break;
			}
			case 7: {
				// The pause button is off for the rest of the game.
				unregisterTouchArea(pauseButton);
				if (roundActive) {
					roundEnded = true;
				}
				// Time-up has already closed input, so this branch runs on the first state-7 tick.
				if (!inputEnabled) {
					GameUtils.gameState = 3;
					startBannerShadow.mCurrentTileIndex = 1;
					startBannerShadow.setPosition(78.0f, 200.0f);
					startBannerShadow.setScale(1.0f);
					startBannerShadow.setVisible(true);
					// Without bonus C the time-up banner and music play; with it, banner frame 3
					// announces the extra moves.
					if (!hasBonusC) {
						Main.getInstance().switchMusic(4);
						startBanner.mCurrentTileIndex = 2;
						if (GameUtils.getBoolPref("SET_FX")) sndAchieve[2].play();
						timeGoldSprite.stopAnimation(0);
					} else {
						startBanner.mCurrentTileIndex = 3;
						if (GameUtils.getBoolPref("SET_FX")) sndAchieve[3].play();
					}
					// The banner slides in from y −200 to 243 and its shadow to 337 over 0.5 s.
					startBanner.setPosition(213.0f, -200.0f);
					startBannerShadow.setVisible(true);
					startBanner.setVisible(true);
					startBannerShadow.registerEntityModifier(new MoveYModifier(0.5f, startBannerShadow.getY(), 337.0f));
					startBanner.registerEntityModifier(new MoveYModifier(0.5f, startBanner.getY(), 243.0f));
					// Without bonus C the round is ended now; with it, state 8 is set, which the 2
					// s handler below acts on.
					if (!hasBonusC) {
						GameUtils.playPhase = 3;
						if (roundActive) {
							setRoundActive(false);
						}
					} else {
						GameUtils.gameState = 8;
					}
					// After 2 s the banner goes: without bonus C the coins left are collected, with it
					// input returns for the extra moves and state 8 shows the last-chance countdown.
					startBannerShadow.registerUpdateHandler(new TimerHandler(2.0f, new ITimerCallback() {
						@Override
						public final void onTimePassed(final TimerHandler timerHandler) {
							unregisterTouchArea(pauseButton);
							startBannerShadow.setVisible(false);
							startBanner.setVisible(false);
							if (!hasBonusC) {
								inputEnabled = false;
								GameUtils.currentTrack = 3;
								collectRemainingCoins();
								GameUtils.gameState = 3;
							} else {
								inputEnabled = true;
								updateTimerTick();
							}
						}
					}));
				}
				break;
			}
			case 8: {
				registerTouchArea(pauseButton);
				// The last-chance badge shows the moves used, dropping from 100 px above while
				// shrinking from 3× to 1×. showScorePopup re-enters here after each extra move.
				countdownNumber.setVisible(true);
				countdownBadge.setVisible(true);
				countdownBadge.animate(100L);
				countdownNumber.mCurrentTileIndex = extraMoveCount;
				countdownNumber.registerEntityModifier(new ParallelEntityModifier(new MoveYModifier(0.5f, countdownNumber.getY() - 100.0f, countdownNumber.getY()), new ScaleModifier(0.5f, 3.0f, 1.0f)));
				// showScorePopup adds one to extraMoveCount for each move scored after time-up with
				// bonus C, and it sets state 8 on the fifth. Only then does this branch end the
				// extra moves, clear bonus C and collect the coins left on the board.
				if (hasBonusC && extraMoveCount == 5) {
					inputEnabled = false;
					hasBonusC = false;
					GameUtils.gameState = 7;
					GameUtils.playPhase = 3;
					unregisterTouchArea(pauseButton);
					registerUpdateHandler(new TimerHandler(1.5f, new ITimerCallback() {
						@Override
						public final void onTimePassed(final TimerHandler timerHandler) {
							collectRemainingCoins();
						}
					}));
				}
				break;
			}
			default:
				break;
		}
	}

	// Clears the remaining coin tiles one after another at the end of the game.
	private void collectRemainingCoins() {
		// 15 makes finishSelection skip its rejection checks, so a lone coin is still scored.
		targetChain = 15;
		GameUtils.playPhase = 3;
		// One coin is taken per call: the first one found schedules this method again after 1 s
		// and returns. When no coin remains, the score is stored and ResultScene opens after 1 s.
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 7; ++j) {
				if (tiles.get(new Point(i, j)).frameIndex != 5 && tiles.get(new Point(i, j)).frameIndex != 6) {
					continue;
				}
				// A coin goes into both lists: matchedTiles so it is removed and refilled,
				// removedTiles so clearTile takes its row and column or its eight neighbours.
				matchedTiles.add(tiles.get(new Point(i, j)));
				removedTiles.add(tiles.get(new Point(i, j)));
				inputEnabled = false;
				// Zeroed so finishSelection recounts it for this coin alone.
				matchSize = 0;
				// The next pass is registered before finishSelection, so one coin is taken each
				// second until none is left.
				registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
					@Override
					public final void onTimePassed(final TimerHandler timerHandler) {
						collectRemainingCoins();
					}
				}));
				finishSelection();
				GameUtils.gameState = 7;
				return;
			}
		}
		inputEnabled = false;
		matchSize = 0;
		GameUtils.gameState = 7;
		startBanner.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				// Stores the final score before ResultScene opens.
				GameUtils.saveData.score = scoreTotal;
				GameUtils.currentTrack = 3;
				Main.getInstance().switchScene(ResultScene.show(hasBonusE));
			}
		}));
	}

	/**
	 * Drops a coin onto a random inner cell 0.3 s after being called, as long as the clock is
	 * running or bonus C is on.
	 */
	private void spawnTiles() {
		if (!timeUp||hasBonusC){
			final TimerHandler timerHandler = new TimerHandler(0.3f, new ITimerCallback() {
				@Override
				public final void onTimePassed(final TimerHandler timerHandler) {
					coinRequested = false;
					// 1 to 4 in each direction: only the 16 cells in columns 1 to 4 and rows 1 to
					// 4. If every one of them holds a coin or a bomb, the method keeps retrying
					// every 0.3 s.
					final int column = (int)(Math.random()*4)+1;
					final int row = (int)(Math.random()*4)+1;
					final Point randomPoint = new Point(column,row);
					// The tile drops in from 100 px above over 0.1 s.
					if (!tiles.get(randomPoint).hasCoin&&!tiles.get(randomPoint).hasBomb){
						(tiles.get(randomPoint)).registerEntityModifier(new CubicBezierCurveMoveModifier(0.1f, 50, 120, 150, 250,(tiles.get(randomPoint)).getX(),(tiles.get(randomPoint)).getY()-100,(tiles.get(randomPoint)).getX(),(tiles.get(randomPoint)).getY()));

						if (GameUtils.getBoolPref("SET_FX")) sndTap.play();

						// The parity of timeGoldSprite.mCurrentTileIndex picks the coin kind: coinKind 0 (frameIndex 5)
						// clears its row and column, and coinKind 1 (frameIndex 6) clears its eight
						// neighbours.
						if (timeGoldSprite.mCurrentTileIndex%2==0){
							(tiles.get(randomPoint)).frameIndex = 5;
							(tiles.get(randomPoint)).mCurrentTileIndex = 5;
							(tiles.get(randomPoint)).coinKind = 0;
							(tiles.get(randomPoint)).hasCoin = true;
							// Coin overlays: the coin face 10 px left of the tile, and the goldX
							// mark at its bottom-right corner on layer 2, with frame
							// lastSelectedColor. Dragging the coin later copies that frame back
							// into lastSelectedColor and so sets the chain minimum.
							final AnimatedSprite bigMoneySprite = new AnimatedSprite((tiles.get(randomPoint)).getX()-10, (tiles.get(randomPoint)).getY(), bigMoneyTexture, Main.getInstance().engine.mVertexBufferObjectManager);
							bigMoneySprite.animate(50L);
							final AnimatedSprite goldXSprite = new AnimatedSprite((tiles.get(randomPoint)).getX()+55, (tiles.get(randomPoint)).getY()+55, goldXTexture, Main.getInstance().engine.mVertexBufferObjectManager);
							goldXSprite.mCurrentTileIndex = lastSelectedColor;
							GameScene2.this.attachChild(bigMoneySprite);
							goldXSprite.setZIndex(0);
							GameScene2.this.getChildByIndex(2).attachChild(goldXSprite);
							(tiles.get(randomPoint)).bigMoneySprite = bigMoneySprite;
							(tiles.get(randomPoint)).goldXSprite = goldXSprite;
						}else{
							(tiles.get(randomPoint)).frameIndex = 6;
							(tiles.get(randomPoint)).mCurrentTileIndex = 6;
							(tiles.get(randomPoint)).coinKind = 1;
							(tiles.get(randomPoint)).hasCoin = true;
							final AnimatedSprite bigMoneySprite = new AnimatedSprite((tiles.get(randomPoint)).getX()-10, (tiles.get(randomPoint)).getY(), bigMoneyTexture, Main.getInstance().engine.mVertexBufferObjectManager);
							bigMoneySprite.animate(50L);
							final AnimatedSprite goldXSprite = new AnimatedSprite((tiles.get(randomPoint)).getX()+55, (tiles.get(randomPoint)).getY()+55, goldXTexture, Main.getInstance().engine.mVertexBufferObjectManager);
							goldXSprite.mCurrentTileIndex = lastSelectedColor;
							GameScene2.this.attachChild(bigMoneySprite);
							goldXSprite.setZIndex(0);
							GameScene2.this.getChildByIndex(2).attachChild(goldXSprite);
							(tiles.get(randomPoint)).bigMoneySprite = bigMoneySprite;
							(tiles.get(randomPoint)).goldXSprite = goldXSprite;
						}
						// Input reopens here only while the clock is running.
						if (!timeUp) inputEnabled = true;
					}else spawnTiles();
				}
			});
			registerUpdateHandler(timerHandler);
		}
	}

	/**
	 * Drops a bomb onto a random inner cell 0.14 s later, retrying while the chosen cell holds a
	 * coin or bomb. The bomb tile gets frameIndex −1, so no color chain can take it; tapping it
	 * calls useBomb.
	 */
	final void spawnItem()
	{
		inputEnabled = false;
		final TimerHandler timerHandler = new TimerHandler(0.14f, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				final int column = (int)(Math.random()*4)+1;
				final int row = (int)(Math.random()*4)+1;

				final Point randomPoint = new Point(column,row);

				if (!tiles.get(randomPoint).hasBomb&&!(tiles.get(randomPoint)).hasCoin){

					(tiles.get(randomPoint)).registerEntityModifier(new CubicBezierCurveMoveModifier(0.05f, 50, 120, 150, 250,(tiles.get(randomPoint)).getX(),(tiles.get(randomPoint)).getY()-100,(tiles.get(randomPoint)).getX(),(tiles.get(randomPoint)).getY()));

					if (GameUtils.getBoolPref("SET_FX")) sndTap.play();

					// With bonus G the fixed boom animation is used, otherwise the random one;
					// effectSprite always holds the newest bomb sprite.
					effectSprite = new AnimatedSprite((tiles.get(randomPoint)).getX()-4, (tiles.get(randomPoint)).getY(), hasBonusG?boomTexture:boomRandomTexture, Main.getInstance().engine.mVertexBufferObjectManager);
					effectSprite.animate(new long[] { 120L, 120L, 120L, 120L, 120L, 120L }, new int[] { 0, 1, 2, 3, 4, 5 });

					(tiles.get(randomPoint)).bombSprite = effectSprite;

					(tiles.get(randomPoint)).frameIndex = -1;
					(tiles.get(randomPoint)).mCurrentTileIndex = 48;
					(tiles.get(randomPoint)).hasBomb = true;

					GameScene2.this.getChildByIndex(2).attachChild(effectSprite);
					// Input was closed at the start of the method; it reopens here only while the
					// clock is running.
					if (!timeUp) inputEnabled = true;
				}else{
					spawnItem();
				}
			}
		});
		registerUpdateHandler(timerHandler);
	}

	/**
	 * Covers the 25 bubbles that buildScene creates.
	 */
	private void hideProgressBubbles() {
		for (int i = 0; i < 25; ++i) {
			progressBubbles[i].setVisible(false);
		}
	}

	/**
	 * Start banner for a reused scene: the same timed sequence as state 6 of updateTimerTick,
	 * without changing the state first.
	 */
	private void showStartBanner()
	{
		// Makes every child of all ten layers visible, including items a previous game left
		// hidden.
		for (int i = 0; i < instance.getChildCount(); ++i) {
			instance.getChildByIndex(i).setChildrenVisible(true);
		}
		inputEnabled = false;
		startBannerShadow.setScale(1.0f);
		startBannerShadow.setPosition(78.0f, 337.0f);

		startBannerShadow.mCurrentTileIndex = 0;
		startBanner.setPosition(213.0f, 243.0f);

		startBanner.mCurrentTileIndex = 0;
		startBannerShadow.setVisible(true);
		startBanner.setVisible(true);
		if (GameUtils.getBoolPref("SET_FX")) sndAchieve[0].play();
		startBanner.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				startBanner.mCurrentTileIndex = 1;
				if (GameUtils.getBoolPref("SET_FX")) sndAchieve[1].play();
				if (hasBonusB) setRoundActive(true); else inputEnabled = true;
				startBanner.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
					@Override
					public final void onTimePassed(final TimerHandler timerHandler) {
						startBanner.setVisible(false);
						startBannerShadow.setVisible(false);
						startBanner.registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
							@Override
							public final void onTimePassed(final TimerHandler timerHandler) {
								GameUtils.gameState = 1;
								// The clock starts ticking only here, 1.8 s after the banner
								// appears.
								timerBar.registerUpdateHandler(timerUpdater = new TimerHandler(0.05f, true, new ITimerCallback() {
									@Override
									public final void onTimePassed(final TimerHandler timerHandler) {
										updateTimerTick();
									}
								}));

								startBanner.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
									@Override
									public final void onTimePassed(final TimerHandler timerHandler) {
										timeGoldSprite.animate(new long[]{800L, 50L, 50L, 50L, 50L, 800L, 50L, 50L, 50L, 50L}, new int[]{1, 3, 5, 7, 9, 0, 2, 4, 6, 8}, 10000);
									}
								}));
								if (hasBonusB) inputEnabled = true;else inputEnabled = true;
							}
						}));
					}
				}));
			}
		}));
	}

	/**
	 * Fills the first empty item slot of three, where frame 0 means empty; ids 0 and 4 put frame 1
	 * in slot 1 and frame 5 in slot 2.
	 */
	private void setBonusSlot(final int i) {
		if (slot1.mCurrentTileIndex == 0) {
			slot1.mCurrentTileIndex = i;
		} else if (slot2.mCurrentTileIndex == 0) {
			slot2.mCurrentTileIndex = i;
		} else if (slot3.mCurrentTileIndex == 0) {
			slot3.mCurrentTileIndex = i;
		}
	}

	private void updateProgress(final int i, final int chainSize) {
		// Only outside the round, and after the clock runs out only with bonus C.
		if ((!timeUp || hasBonusC) && !roundActive) {
			// A chain longer than the last one resets timerRate to 2.0, so the next bubble takes
			// about twice as long to drain.
			if (lastChainSize < chainSize) {
				lastChainSize = chainSize;
				timerRate = 2.0f;
			} else {
				lastChainSize = chainSize;
			}
			// Below 25 the first i bubbles are shown. At 25 or more a coin is requested through
			// coinRequested and the overflow carries over: with i = 28, pendingBubbles becomes 3 and
			// bubbles 3 to 24 are hidden.
			if (i < 25) {
				for (int bubble = 0; bubble < i; ++bubble) {
					progressBubbles[bubble].setVisible(true);
				}
			} else {
				coinRequested = true;
				pendingBubbles = i - 25;
				for (int bubble = i - 25; bubble < 25; ++bubble) {
					progressBubbles[bubble].setVisible(false);
				}
			}
		}
	}

	/**
	 * Adds one tile to chainLength, starts the highlight once targetChain is reached, and plays
	 * the chain sound. In the drag handler this runs before selected is set, so there the handler
	 * starts the highlight itself.
	 */
	private void onTileUsed(final CharacterSprite tile) {
		++chainLength;
		if (chainLength >= targetChain && tile != null && tile.selected) {
			animateSelected();
		}

		// The sound index is capped at targetChain + 1: with targetChain 9, a chain of 12 plays
		// sndChain[10].
		if (GameUtils.getBoolPref("SET_FX")) sndChain[(chainLength > (targetChain + 1)) ? (targetChain + 1) : (chainLength)].play();
	}

	// Shows the level badge at the start point of its fly-in, (200, 400) less half its size.
	private void showLevelBadge() {
		// Queued onto the engine's update thread, like the frame changes in setRoundActive.
		Main.getInstance().runOnUpdateThread(new Runnable() {
			@Override
			public final void run() {
				levelBadge.setPosition(200.0f - levelBadge.mWidth / 2.0F, 400.0f - levelBadge.getHeight() / 2.0F);
				levelBadge.setVisible(true);
			}
		});
	}

	// Starts (true) or ends (false) the bonus round; frames +28 show the bonus look of a tile.
	private void setRoundActive(final boolean roundActive) {
		// Badge animation: scale 1 to 2 in 0.1 s, hold 0.1 s, then curve to (25, 25) over 0.2 s;
		// the start listener first puts the badge at its starting point.
		final SequenceEntityModifier sequenceIn = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
			@Override
			public final void onModifierStarted(final Object o) {
				showLevelBadge();
			}

			@Override
			public final void onModifierFinished(final IModifier modifier, final Object o) {
			}
		}, new ScaleModifier(0.1f, 1.0f, 2.0f), new DelayModifier(0.1f), new ParallelEntityModifier(new CubicBezierCurveMoveModifier(0.2f, 200.0f - levelBadge.mWidth / 2.0F, 400.0f - levelBadge.getHeight() / 2.0F, 100.0f, 250.0f, 50.0f, 100.0f, 25.0f, 25.0f), new ScaleAtModifier()));
		if (roundActive) {
			levelStarted = true;
			GameUtils.feverMode = true;
			levelBadge.registerEntityModifier(sequenceIn);
			if (GameUtils.getBoolPref("SET_FX")) sndStart.play();
			Main.getInstance().switchMusic(3);
			GameUtils.playPhase = 2;
			hideProgressBubbles();
			this.roundActive = true;
			this.levelProgress = 25;
			// A level above 2 saved by bonus F is resumed, so 7 gives levelNumber 7 and badge
			// frame 5. Otherwise the round starts at level 2, badge frame 0.
			if (pendingLevelNumber > 2) {
				levelNumber = pendingLevelNumber++;
				pendingLevelNumber = 0;
				levelBadge.mCurrentTileIndex = levelNumber - 2 > 42 ? 42 : levelNumber - 2;
			} else {
				levelNumber = 2;
			}
			// The three sprites loop upward from about y 800 to −600 for as long as the round
			// lasts.
			cloudLeft.registerEntityModifier(new LoopEntityModifier(new MoveYModifier(1.5f, 800, -600), (byte) 0));
			cloudMid.registerEntityModifier(new LoopEntityModifier(new MoveYModifier(2f, (int) (Math.random() * 100) + 800, -600), (byte) 0));
			cloudRight.registerEntityModifier(new LoopEntityModifier(new MoveYModifier(1.8f, (int) (Math.random() * 100) + 900, -600), (byte) 0));
			cloudLeft.setVisible(true);
			cloudMid.setVisible(true);
			cloudRight.setVisible(true);
			// The coin drops from −400, bounces 22, −16, 22, then settles at 2.
			final SequenceEntityModifier sequenceCoinIn = new SequenceEntityModifier(new MoveYModifier(0.3f, -400, 22), new MoveYModifier(0.15f, 22, -16), new MoveYModifier(0.15f, -16, 22), new MoveYModifier(0.1f, 22, 2));
			coinSprite.registerEntityModifier(sequenceCoinIn);
			coinSprite.setVisible(true);
			smallDragonSprite.setVisible(true);
			timeFrameSprite.setPosition(50.0f, 126.0f);
			timeFrameSprite.setVisible(true);
			topGlowSprite.setVisible(true);
			bottomGlowSprite.setVisible(true);
			timeGoldSprite.setVisible(false);
			Main.getInstance().runOnUpdateThread(new Runnable() {
				@Override
				public final void run() {

					// After 0.2 s every plain tile plays four frames into its +28 look. Each
					// finishing animation sets the +28 frame on all plain tiles, so tiles that did
					// not animate match too.
					GameScene2.this.registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
						@Override
						public final void onTimePassed(final TimerHandler timerHandler) {
							if (GameUtils.getBoolPref("VIBRATE")) Main.getInstance().engine.vibrate();
							for (int i = 0; i < 7; ++i) {
								for (int j = 0; j < 7; ++j) {
									if (!tiles.get(new Point(i, j)).hasCoin && !tiles.get(new Point(i, j)).hasBomb) {
										(tiles.get(new Point(i, j))).animate(new long[] { 30L, 30L, 30L, 30L }, new int[] { (tiles.get(new Point(i, j))).frameIndex+7,  (tiles.get(new Point(i, j))).frameIndex+14,  (tiles.get(new Point(i, j))).frameIndex+21,  (tiles.get(new Point(i, j))).frameIndex+28 }, false, new AnimatedSprite.IAnimationListener() {
											@Override
											public final void onAnimationStarted() {
											}

											@Override
											public final void onAnimationFinished() {
												for (int i = 0; i < 7; ++i) {
													for (int j = 0; j < 7; ++j) {
														if (!tiles.get(new Point(i, j)).hasCoin && !tiles.get(new Point(i, j)).hasBomb) {
															tiles.get(new Point(i, j)).mCurrentTileIndex = tiles.get(new Point(i, j)).frameIndex+28;
														}
													}
												}
												if (!timeUp) inputEnabled = true;
											}
										});
									}
								}
							}
						}
					}));
				}
			});
		} else {
			// Ending the round.
			GameUtils.feverMode = false;
			// The time-up banner switches the music itself, so the normal track returns only when
			// no banner is showing.
			if (!startBannerShadow.isVisible()) Main.getInstance().switchMusic(2);
			if (GameUtils.gameState == 7) {
				unregisterTouchArea(pauseButton);
				GameUtils.playPhase = 3;
			} else {
				GameUtils.playPhase = 1;
			}
			this.levelBadge.setVisible(false);
			this.roundActive = false;
			this.levelBadge.mCurrentTileIndex = 0;
			this.levelStarted = false;
			this.startBannerShadow.mCurrentTileIndex = 0;
			cloudLeft.clearEntityModifiers();
			cloudLeft.setVisible(false);
			cloudMid.clearEntityModifiers();
			cloudMid.setVisible(false);
			cloudRight.clearEntityModifiers();
			cloudRight.setVisible(false);
			coinSprite.clearEntityModifiers();
			coinSprite.setVisible(false);
			smallDragonSprite.setVisible(false);
			topGlowSprite.setVisible(false);
			bottomGlowSprite.setVisible(false);
			timeFrameSprite.setVisible(false);
			timeGoldSprite.setVisible(true);
			// The bubble row is redrawn from pendingBubbles unless the game is in state 3 or the
			// clock has run out.
			if (GameUtils.gameState != 3 && !timeUp) {
				updateProgress(pendingBubbles, 0);
			}

			Main.getInstance().runOnUpdateThread(new Runnable() {
				@Override
				public final void run() {

					GameScene2.this.registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
						@Override
						public final void onTimePassed(final TimerHandler timerHandler) {
							for (int i = 0; i < 7; ++i) {
								for (int j = 0; j < 7; ++j) {
									if (!tiles.get(new Point(i, j)).hasCoin && !tiles.get(new Point(i, j)).hasBomb) {
										new StringBuilder("ERROR!!! ").append(tiles.get(new Point(i, j)).hasBomb);
										(tiles.get(new Point(i, j))).animate(new long[] { 30L, 30L, 30L, 30L }, new int[] { (tiles.get(new Point(i, j))).frameIndex+35,  (tiles.get(new Point(i, j))).frameIndex+14,  (tiles.get(new Point(i, j))).frameIndex+42,  (tiles.get(new Point(i, j))).frameIndex }, false, new AnimatedSprite.IAnimationListener() {
											@Override
											public final void onAnimationStarted() {
											}

											@Override
											public final void onAnimationFinished() {
												for (int i = 0; i < 7; ++i) {
													for (int j = 0; j < 7; ++j) {
														if (!tiles.get(new Point(i, j)).hasBomb) {
															tiles.get(new Point(i, j)).mCurrentTileIndex = tiles.get(new Point(i, j)).frameIndex;
														}
													}
												}
												if (!timeUp) inputEnabled = true;
											}
										});
									}
								}
							}
						}
					}));
				}
			});
		}
	}

	// Starts the tutorial hand that drags across the board.
	private void startTutorial() {
		// Layer 8 is the topmost layer in use, so the hand, probe and panel draw over the board.
		getChildByIndex(8).attachChild(handSprite);
		getChildByIndex(8).attachChild(selectionRect);
		getChildByIndex(8).attachChild(tutorialSprite);
		registerTouchArea(tutorialSprite);
		// Every 0.05 s the tiles under the probe are checked while the hand moves.
		handSprite.registerUpdateHandler(new TimerHandler(0.05f, true, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				collectTutorialTiles();
			}
		}));
		// Path: wait 1 s, down 272 px (four 68 px cells) in 1.2 s, back up 136 px, across to the
		// right, down again, then a 3 s pause. Both the hand and the probe follow it.
		final SequenceEntityModifier handPath = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
			@Override
			public final void onModifierStarted(final Object o) {
				tutorialSprite.mCurrentTileIndex = 0;
			}

			@Override
			public final void onModifierFinished(final IModifier modifier, final Object o) {
				handSprite.clearEntityModifiers();
				handSprite.clearUpdateHandlers();
				selectionRect.clearEntityModifiers();
				selectionRect.clearUpdateHandlers();
				// At the end of the path the demo selection is discarded through forceReset, and
				// tutorialSprite.mCurrentTileIndex = 1 is what the tutorial's touch-up waits for before starting
				// the round.
				forceReset = true;
				finishSelection();
				// The hand and the rectangle go back to their start and leave the board.
				handSprite.setPosition(74, 414-160);
				selectionRect.setPosition(100, 434-160);
				handSprite.detachSelf();
				selectionRect.detachSelf();
				tutorialSprite.mCurrentTileIndex = 1;
				// Blinks at (11, 399) until the touch-up clears its modifiers.
				tutorialSprite.setPosition(11, 399);
				tutorialSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(1.0F, 0.5F), new AlphaModifier(0.5F, 1.0F))));
			}
		}, new DelayModifier(1.0f),
				new MoveYModifier(1.2f, handSprite.getY(), handSprite.getY() + 272.0f),
				new MoveYModifier(0.6f, handSprite.getY() + 272.0f, handSprite.getY() + 136.0f),
				new MoveModifier(handSprite.getX(), handSprite.getX() + 136.0f, handSprite.getY() + 136.0f, handSprite.getY()),
				new MoveXModifier(0.3f, handSprite.getX() + 136.0f, handSprite.getX() + 204.0f),
				new MoveModifier(handSprite.getX() + 204.0f, handSprite.getX() + 272.0f, handSprite.getY(), handSprite.getY() + 68.0f),
				new MoveYModifier(1.2f, handSprite.getY() + 68.0f, handSprite.getY() + 272.0f), new DelayModifier(3.0f));
		handSprite.registerEntityModifier(handPath);
		selectionRect.registerEntityModifier(handPath);
	}

	// Selects the tiles of color 1 that the tutorial hand passes over.
	private void collectTutorialTiles() {
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 7; ++j) {
				if (!matchedTiles.contains(tiles.get(new Point(i, j))) && tiles.get(new Point(i, j)).frameIndex == 1
						&& selectionRect.collidesWith(tiles.get(new Point(i, j)))) {
					matchedTiles.add(tiles.get(new Point(i, j)));
					initTileSprite(tiles.get(new Point(i, j)));
					// Highlight once the demo chain reaches targetChain; the sound index is capped
					// at targetChain + 1 as in onTileUsed.
					if (matchedTiles.size() >= targetChain) {
						blinkSelected();
					}
					if (GameUtils.getBoolPref("SET_FX")) {
						sndChain[matchedTiles.size() > targetChain + 1 ? targetChain + 1 : matchedTiles.size()].play();
					}
				}
			}
		}
	}

	// Returns the tile under the touch and selects same-colored tiles skipped by a fast drag.
	private synchronized CharacterSprite tileAt(final int mouseX, final int mouseY) {

		// Y is clamped to 200–650 so the row stays on the board: (648 − 200) / 68 = 6, and (648 −
		// 650) / 68 truncates to 0.
		final int cappedY = mouseY <= 650 ? mouseY : 650;
		final int clampedY = cappedY < 200 ? 200 : cappedY;

		// Columns are 68 px wide; x 479 gives 7, capped to 6 below.
		int anchorX = mouseX / 68;
		int anchorY = (648 - clampedY) / 68;

		int prevX = lastTouchX / 68;
		int prevY = (648 - lastTouchY) / 68;
		if (anchorX >= 6) anchorX = 6;
		if (anchorY >= 6) anchorY = 6;
		if (prevX >= 6) prevX = 6;
		if (prevY >= 6) prevY = 6;

		final CharacterSprite match = tiles.get(new Point(anchorX, anchorY));
		// A tile already in the chain is returned at once, with no gap filling.
		if (match.selected) {
			this.lastTouchX = mouseX;
			this.lastTouchY = clampedY;
			return match;
		}
		if (matchedTiles.size() > 0) {

			// A fast drag can skip cells between two events. When the jump exceeds one column,
			// same-colored tiles along the current row between the old and new column are added,
			// but only linkable ones, that is, those next to a selected tile. The downward walk
			// includes the old column; the upward one stops before it.
			if (Math.abs(tiles.get(new Point(anchorX, anchorY)).cell.x - tiles.get(new Point(prevX, prevY)).cell.x) > 1) {
				if (tiles.get(new Point(anchorX, anchorY)).cell.x > tiles.get(new Point(prevX, prevY)).cell.x) {
					for (int cc = tiles.get(new Point(anchorX, anchorY)).cell.x; cc >= tiles.get(new Point(prevX, prevY)).cell.x; cc--) {
						if (matchedTiles.get(0).frameIndex == tiles.get(new Point(cc, anchorY)).frameIndex && !tiles.get(new Point(cc, anchorY)).selected && tiles.get(new Point(cc, anchorY)).linkable) {
							tiles.get(new Point(cc, anchorY)).selected = true;
							markNeighbors(cc, anchorY);
							initTileSprite(tiles.get(new Point(cc, anchorY)));
							matchedTiles.add(tiles.get(new Point(cc, anchorY)));
							onTileUsed(tiles.get(new Point(cc, anchorY)));
						}
					}
				} else {
					for (int cc = tiles.get(new Point(anchorX, anchorY)).cell.x; cc < tiles.get(new Point(prevX, prevY)).cell.x; cc++) {
						if (matchedTiles.get(0).frameIndex == tiles.get(new Point(cc, anchorY)).frameIndex && !tiles.get(new Point(cc, anchorY)).selected && tiles.get(new Point(cc, anchorY)).linkable ) {
							tiles.get(new Point(cc, anchorY)).selected = true;
							markNeighbors(cc, anchorY);
							initTileSprite(tiles.get(new Point(cc, anchorY)));
							matchedTiles.add(tiles.get(new Point(cc, anchorY)));
							onTileUsed(tiles.get(new Point(cc, anchorY)));
						}
					}
				}
			}
			// The same gap fill along the current column. From old row 1 to new row 4 it checks
			// rows 4, 3, 2 and 1; from old row 4 to new row 1 it checks rows 1, 2 and 3.
			if (Math.abs(tiles.get(new Point(anchorX, anchorY)).cell.y - tiles.get(new Point(prevX, prevY)).cell.y) > 1) {
				if (tiles.get(new Point(anchorX, anchorY)).cell.y > tiles.get(new Point(prevX, prevY)).cell.y) {
					for (int cc = tiles.get(new Point(anchorX, anchorY)).cell.y; cc >= tiles.get(new Point(prevX, prevY)).cell.y; cc--) {
						if (matchedTiles.get(0).frameIndex == tiles.get(new Point(anchorX, cc)).frameIndex && !tiles.get(new Point(anchorX, cc)).selected && tiles.get(new Point(anchorX, cc)).linkable) {
							tiles.get(new Point(anchorX, cc)).selected = true;
							markNeighbors(anchorX, cc);
							initTileSprite(tiles.get(new Point(anchorX, cc)));
							matchedTiles.add(tiles.get(new Point(anchorX, cc)));
							onTileUsed(tiles.get(new Point(anchorX, cc)));
						}
					}
				} else {
					for (int cc = tiles.get(new Point(anchorX, anchorY)).cell.y; cc < tiles.get(new Point(prevX, prevY)).cell.y; cc++) {
						if (matchedTiles.get(0).frameIndex == tiles.get(new Point(anchorX, cc)).frameIndex && !tiles.get(new Point(anchorX, cc)).selected && tiles.get(new Point(anchorX, cc)).linkable ) {
							tiles.get(new Point(anchorX, cc)).selected = true;
							markNeighbors(anchorX, cc);
							initTileSprite(tiles.get(new Point(anchorX, cc)));
							matchedTiles.add(tiles.get(new Point(anchorX, cc)));
							onTileUsed(tiles.get(new Point(anchorX, cc)));
						}
					}
				}
			}

		}

		// The clamped y is stored, so the next call compares against a row on the board.
		this.lastTouchX = mouseX;
		this.lastTouchY = clampedY;
		return match;
	}

	/**
	 * Gives a newly selected tile a star burst 45 px up and left of it, plus a one-shot 60 ms
	 * selection animation. It is skipped while the tile is already animating, so a tile never gets
	 * a second star. Coins play 7 frames and plain tiles 8, ending on row 6.
	 */
	private void initTileSprite(final CharacterSprite tile) {
		if (!tile.mAnimationRunning){
			// Each star gets its own copy of the region so its frames run independently.
			final AnimatedSprite starSprite = new AnimatedSprite(tile.getX()-45, tile.getY()-45, starEffectTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
			starSprite.animate(new long[] { 60L, 60L, 60L }, new int[] { 0,1,2 });
			attachChild(starSprite);
			tile.starSprite = starSprite;
			if (tile.frameIndex == 5 || tile.frameIndex == 6){
				tile.animate(new long[] { 60L, 60L, 60L, 60L, 60L, 60L, 60L }, new int[] { tile.frameIndex,  tile.frameIndex+7,  tile.frameIndex+14,  tile.frameIndex+21,  tile.frameIndex+28,  tile.frameIndex+35,  tile.frameIndex+14 });
			}else{
				tile.animate(new long[] { 60L, 60L, 60L, 60L, 60L, 60L, 60L, 60L }, new int[] { tile.frameIndex,  tile.frameIndex+7,  tile.frameIndex+14,  tile.frameIndex+21, tile.frameIndex+28,  tile.frameIndex+35,  tile.frameIndex+14,  tile.frameIndex+42 });
			}
		}
	}

	// Same as markNeighbors, but from screen coordinates.
	private void markNeighborsAt(final int touchX, final int touchY) {
		// Same cell formula as tileAt, but y is not clamped below 200.
		int column = touchX / 68;
		int row = (648 - touchY) / 68;
		if (column >= 6) {
			column = 6;
		}
		if (row >= 6) {
			row = 6;
		}
		// Only for y up to 678 are the eight cells around the touched one, diagonals included,
		// marked linkable as valid next links.
		if (touchY <= 678) {
			if (column - 1 >= 0 && row - 1 >= 0) {
				tiles.get(new Point(column - 1, row - 1)).linkable = true;
			}
			if (column - 1 >= 0) {
				tiles.get(new Point(column - 1, row)).linkable = true;
			}
			if (column - 1 >= 0 && row + 1 <= 6) {
				tiles.get(new Point(column - 1, row + 1)).linkable = true;
			}
			if (row + 1 <= 6) {
				tiles.get(new Point(column, row + 1)).linkable = true;
			}
			if (row - 1 >= 0) {
				tiles.get(new Point(column, row - 1)).linkable = true;
			}
			if (column + 1 <= 6 && row - 1 >= 0) {
				tiles.get(new Point(column + 1, row - 1)).linkable = true;
			}
			if (column + 1 <= 6) {
				tiles.get(new Point(column + 1, row)).linkable = true;
			}
			if (column + 1 <= 6 && row + 1 <= 6) {
				tiles.get(new Point(column + 1, row + 1)).linkable = true;
			}
		}
	}

	// Removes a bomb tile and rerolls the colors of all plain tiles.
	private void useBomb(final CharacterSprite tile) {
		// The hasBomb flag is cleared before the loop, so the bomb's own cell is rerolled to a
		// plain color like the others.
		spawnLocked = false;
		// The bomb's overlay sprite leaves layer 2; its tile stays on the board and is recolored
		// below.
		tile.hasBomb = false;
		getChildByIndex(2).detachChild(tile.bombSprite);
		if (tile.hasCoin) {
			detachChild(tile.bigMoneySprite);
			detachChild(tile.clearSprite);
			getChildByIndex(2).detachChild(tile.goldXSprite);
		}
		// layoutIndex advances for every cell, including coins and bombs, so a layout string's
		// digit stays matched to its board position.
		int layoutIndex = 0;
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 7; ++j) {
				if (!tiles.get(new Point(i, j)).hasCoin && !tiles.get(new Point(i, j)).hasBomb) {
					// Without bonus G colors are random 0 to 4; with it they come from the current
					// refill layout. Either way the +28 frame is shown during the round.
					if (!hasBonusG) {
						final int color = (int) (Math.random() * 5.0);
						tiles.get(new Point(i, j)).frameIndex = color;
						if (!roundActive) {
							tiles.get(new Point(i, j)).mCurrentTileIndex = color;
						} else {
							tiles.get(new Point(i, j)).mCurrentTileIndex = color + 28;
						}
					} else {
						final String value = Character.toString(GameUtils.refillLayouts.get(GameUtils.refillLayoutIndex).charAt(layoutIndex));
						tiles.get(new Point(i, j)).frameIndex = Integer.valueOf(value);
						if (!roundActive) {
							tiles.get(new Point(i, j)).mCurrentTileIndex = Integer.valueOf(value);
						} else {
							tiles.get(new Point(i, j)).mCurrentTileIndex = Integer.valueOf(value).intValue() + 28;
						}
						layoutIndex++;
					}
				} else {
					layoutIndex++;
				}
			}
		}
		if (GameUtils.getBoolPref("SET_FX")) sndStart.play();
		try {
			// Shakes the board layer 20 px down, up and back over 0.27 s.
			getChildByIndex(7).registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
				@Override
				public final void onModifierStarted(final Object o) {
				}

				@Override
				public final void onModifierFinished(final IModifier modifier, final Object o) {
				}
			}, new DelayModifier(0.11f),
					new MoveYModifier(0.03f, getChildByIndex(7).getY(), getChildByIndex(7).getY() + 20.0f),
					new MoveYModifier(0.05f, getChildByIndex(7).getY() + 20.0f, getChildByIndex(7).getY() - 20.0f),
					new MoveYModifier(0.05f, getChildByIndex(7).getY() - 20.0f, getChildByIndex(7).getY() + 20.0f),
					new MoveYModifier(0.03f, getChildByIndex(7).getY() + 20.0f, getChildByIndex(7).getY())));
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// Cycles through the refill layouts and wraps after the last.
		if (GameUtils.refillLayoutIndex >= GameUtils.refillLayouts.size() - 1) {
			GameUtils.refillLayoutIndex = 0;
		} else {
			GameUtils.refillLayoutIndex++;
		}
	}

	private void buildScene() {
		// Ten empty entities become layers 0 to 9, which getChildByIndex addresses by number. They
		// must be the scene's first children, and everything the scene attaches to itself later
		// comes after them. Layer 0 holds backgrounds, 1 the flying sprites, 2 the board and
		// overlays, 4 the bubbles, 6 the clock bar, 7 the tiles and banners, and 8 the tutorial
		// and level badge.
		for (int i = 0; i < 10; ++i) {
			attachChild(new Entity());
		}
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 7; ++j) {
				// Tile (i, j) sits at x = i × 68 and y = 590 − j × 68, so row 0 is the bottom row
				// and row 6 the top at y 182. Each tile gets its own copy of the region so it can
				// show its own frame.
				final CharacterSprite tile = new CharacterSprite(i * 68, 590 - j * 68, coinEffectTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
				final int color = tile.mCurrentTileIndex = (int) (Math.random() * 5.0);
				tile.cell = new Point(i, j);
				tile.frameIndex = color;
				tile.selected = false;
				tileBatch.attachChild(tile);
				tiles.put(new Point(i, j), tile);
			}
		}
		getChildByIndex(7).attachChild(tileBatch);
		getChildByIndex(7).attachChild(effectBatch);
		handSprite = new Sprite(74.0f, 254.0f, handTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		// The tutorial panel. Lifting a finger on it does nothing until the hand's path has
		// finished and set frame 1; then the panel leaves and the start banner runs.
		tutorialSprite = new AnimatedSprite(15.0f, 5.0f, tutorialTexture, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public final boolean onAreaTouched(final TouchEvent event, final float touchX, final float touchY) {
				switch (event.getAction()) {
					case TouchEvent.ACTION_DOWN:
						pressed = true;
						break;
					case TouchEvent.ACTION_UP:
						if (tutorialSprite.mCurrentTileIndex == 1) {
							GameScene2.this.unregisterTouchArea(tutorialSprite);
							tutorialSprite.setPosition(25.0f, 5.0f);
							tutorialSprite.a_();
							tutorialSprite.clearEntityModifiers();
							tutorialSprite.detachSelf();
							showStartBanner();
						}
						break;
					case TouchEvent.ACTION_OUTSIDE:
						if (pressed) {
							pressed = false;
						}
						break;
					default:
						break;
				}
				return true;
			}
		};
		// Invisible-to-logic board background at y 108 that receives every board touch and turns
		// it into selections.
		final Sprite boardSprite = new Sprite(0.0f, 108.0f, midBgTexture, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public final boolean onAreaTouched(final TouchEvent event, final float touchX, final float touchY) {
				switch (event.getAction()) {
					case -1: {
						touchDown = false;
						if (pressed) {
							pressed = false;
							finishSelection();
						}
					}
					case TouchEvent.ACTION_CANCEL: {
						touchDown = false;
						if (pressed) {
							pressed = false;
							finishSelection();
						}
						break;
					}
					// A press is ignored unless input is open; otherwise the per-move counters are
					// reset and a new chain starts.
					case TouchEvent.ACTION_DOWN: {
						touchDown = true;
						if (inputEnabled) {
							pressed = true;
							lastTouchX = (int) event.getX();
							lastTouchY = (int) event.getY();
							chainLength = 0;
							matchSize = 0;
							bonusCount = 0;
							bonusPending = false;
							chainCount = 0;
							// Presses between y 104 and 700 are accepted. Those in the 60 px bands
							// at either edge are moved 60 px inward, so y 680 becomes 620 (row 0)
							// and y 150 becomes 210 (row 6).
							if (!(event.getY() > 700.0f) && !(event.getY() < 104.0f)) {
								if (event.getY() > 640.0f && event.getY() < 700.0f) {
									event.set(event.getX(), event.getY() - 60.0f);
								}
								if (event.getY() > 104.0f && event.getY() < 164.0f) {
									event.set(event.getX(), event.getY() + 60.0f);
								}
								touchedTile = tileAt((int) event.getX(), (int) event.getY());
								// Tapping a bomb uses it and starts no chain.
								if (touchedTile.hasBomb) {
									useBomb(touchedTile);
									pressed = false;
									return false;
								}
								if (touchedTile != null) {
									markNeighborsAt((int) event.getX(), (int) event.getY());
									touchedTile.mCurrentTileIndex = touchedTile.frameIndex + 6;
									touchedTile.selected = true;
									matchedTiles.add(touchedTile);
									// The first tile is marked linkable itself, and its neighbours
									// are opened for the next step.
									touchedTile.linkable = true;
									initTileSprite(touchedTile);
									onTileUsed(touchedTile);
									lastTile = touchedTile;
									// The clock's end waits while this selection is held.
									needsRefresh = false;
									break;
								}
								pressed = false;
								return false;
							}
							pressed = false;
						}
						return false;
					}
					// Lifting stores the point for the score popup and closes input until the move
					// is scored or rejected.
					case TouchEvent.ACTION_UP: {
						touchDown = false;
						if (inputEnabled) {
							touchPoint = new Point((int) event.getX(), (int) event.getY());
							inputEnabled = false;
							finishSelection();
						}
						pressed = false;
						break;
					}
					case TouchEvent.ACTION_MOVE: {
						touchDown = true;
						if (inputEnabled) {
							// Same 200–650 clamp as tileAt, so dragging past the board keeps
							// selecting on the edge rows.
							if (event.getY() > 650.0f) {
								event.set(event.getX(), 650.0f);
							}
							if (event.getY() < 200.0f) {
								event.set(event.getX(), 200.0f);
							}
							if (pressed) {
								dragTile = tileAt((int) event.getX(), (int) event.getY());
								if (dragTile == null) {
									pressed = false;
									return false;
								}
								// The same tile, an already chosen one, or a linkable tile of
								// another color keep the drag alive without adding anything.
								if (lastTile == dragTile) {
									pressed = true;
									return false;
								}
								if (dragTile.selected) {
									pressed = true;
									return false;
								}
								if (dragTile.linkable && dragTile.frameIndex != touchedTile.frameIndex && !dragTile.hasCoin) {
									pressed = true;
									return false;
								}
								if (touchedTile == null) {
									pressed = true;
									return false;
								}
								// A plain tile of another color is passed over without becoming
								// lastTile. Coins (5 and 6) join a chain of any color.
								if (touchedTile.frameIndex != dragTile.frameIndex && dragTile.frameIndex != 5 && dragTile.frameIndex != 6) {
									break;
								}
								// A tile that is not linkable does not border the chain, diagonals
								// included, and is ignored.
								if (!dragTile.selected && dragTile.linkable) {
									// A dragged coin is listed for clearTile, its goldX frame
									// becomes lastSelectedColor and so sets the chain minimum, and
									// markCoinRange adds its blast area to chainLength.
									if (dragTile.frameIndex == 5 || dragTile.frameIndex == 6) {
										removedTiles.add(dragTile);
										lastSelectedColor = dragTile.goldXSprite.mCurrentTileIndex;
										markCoinRange(dragTile);
									}
									onTileUsed(dragTile);
									markNeighborsAt((int) event.getX(), (int) event.getY());
									dragTile.mCurrentTileIndex = dragTile.frameIndex + 6;
									dragTile.selected = true;
									matchedTiles.add(dragTile);
									initTileSprite(dragTile);
									// Once the chain reaches targetChain, the new tile plays the
									// fast highlight and the whole chain is lit.
									if (chainLength >= targetChain) {
										if (dragTile.frameIndex != 5 && dragTile.frameIndex != 6) {
											dragTile.animate(new long[]{30L, 30L, 30L, 30L, 30L, 30L, 30L},
													new int[]{dragTile.frameIndex + 7, dragTile.frameIndex + 14, dragTile.frameIndex + 21,
													dragTile.frameIndex + 28, dragTile.frameIndex + 35, dragTile.frameIndex + 14,
													dragTile.frameIndex + 42});
										} else {
											dragTile.animate(new long[]{30L, 30L, 30L, 30L, 30L, 30L},
													new int[]{dragTile.frameIndex + 7, dragTile.frameIndex + 14, dragTile.frameIndex + 21,
													dragTile.frameIndex + 28, dragTile.frameIndex + 35, dragTile.frameIndex + 14});
										}
										dragTile.starSprite.animate(new long[]{30L, 30L, 30L}, new int[]{3, 4, 5});
										animateSelected();
									}
								}
								lastTile = dragTile;
							}
						}
						break;
					}
					case TouchEvent.ACTION_OUTSIDE: {
						touchDown = false;
						if (pressed) {
							pressed = false;
							finishSelection();
						}
						break;
					}
					default:
						break;
				}
				return true;
			}
		};
		registerTouchArea(boardSprite);
		// Touch areas are tried from the front of the list, so the pause button and the tutorial
		// panel take a touch before the board.
		mOnAreaTouchTraversalFrontToBack = true;
		getChildByIndex(2).attachChild(boardSprite);
		final Sprite topBgSprite = new Sprite(0.0f, 0.0f, topBgTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(0).attachChild(topBgSprite);
		final Sprite bottomBgSprite = new Sprite(0.0f, 682.0f, bottomBgTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(0).attachChild(bottomBgSprite);
		final Sprite midTimeSprite = new Sprite(0.0f, 118.0f, midTimeTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(6).attachChild(midTimeSprite);
		final Sprite timeBlockSprite = new Sprite(62.0f, 125.0f, timeBlockTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(3).attachChild(timeBlockSprite);
		final Sprite timeBlockLineSprite = new Sprite(56.0f, 118.0f, timeBlockLineTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(6).attachChild(timeBlockLineSprite);
		levelBadge = new AnimatedSprite(13.0f, 9.0f, titleTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		levelBadge.mCurrentTileIndex = 0;
		getChildByIndex(8).attachChild(levelBadge);
		levelBadge.setVisible(false);
		timeGoldSprite = new AnimatedSprite(-1.0f, 118.0f, timeGoldTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(6).attachChild(timeGoldSprite);
		// The score is kept right-aligned at x 469 by subtracting its width after each update.
		scoreText = new Text(471.0f, 115.0f, scoreFont, "0", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		scoreText.setScale(0.9f);
		scoreText.setPosition(469.0f - scoreText.mWidth, 104.0f);
		getChildByIndex(6).attachChild(scoreText);
		pauseButton = new Sprite(421.0f, 0.0f, pauseTexture, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public final boolean onAreaTouched(final TouchEvent event, final float touchX, final float touchY) {
				switch (event.getAction()) {
					case TouchEvent.ACTION_DOWN:
						pressed = true;
						setScale(1.1f);
						break;
					case TouchEvent.ACTION_UP:
						setScale(1.0f);
						// Opens the pause scene as a child scene that holds the game's updates and
						// touches while the game is still drawn.
						GameScene2.this.setChildScene(PauseScene.getInstance(GameScene2.this.options), false, true, true);
						break;
					case TouchEvent.ACTION_OUTSIDE:
						if (pressed) {
							pressed = false;
							setScale(1.0f);
						}
						break;
					default:
						break;
				}
				return true;
			}
		};
		getChildByIndex(6).attachChild(pauseButton);
		registerTouchArea(pauseButton);
		timerBar = new AnimatedSprite(0.0f, 654.0f, timeTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		timerBar.mCurrentTileIndex = 0;
		for (int i = 0; i < 25; ++i) {
			// 25 bubbles side by side from x 64, each one texture width from the last.
			progressBubbles[i] = new Sprite(64.0f + coinSideTexture.getWidth() * i, 126.0f, coinSideTexture, Main.getInstance().engine.mVertexBufferObjectManager);
			getChildByIndex(4).attachChild(progressBubbles[i]);
			progressBubbles[i].setVisible(false);
		}
		// Taken from the texture; getInstance later sets it to 480.
		timerBarMaxWidth = timerBar.mWidth;
		attachChild(timerBar);
		countdownText = new Text(240.0f, 658.0f, timeFont, "100", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		countdownText.setPosition(240.0f - countdownText.mWidth / 2.0F, 658.0f);
		attachChild(countdownText);
		// Each flying sprite gets its own region copy so their frames run independently.
		cloudLeft = new AnimatedSprite(-50.0f, 800.0f, dragonTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
		cloudMid = new AnimatedSprite(110.0f, (int) (Math.random() * 50.0) + 800, dragonTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
		cloudRight = new AnimatedSprite(270.0f, (int) (Math.random() * 50.0) + 850, dragonTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
		cloudLeft.animate(35L);
		cloudMid.animate(35L);
		cloudRight.animate(35L);
		getChildByIndex(1).attachChild(cloudLeft);
		getChildByIndex(1).attachChild(cloudMid);
		getChildByIndex(1).attachChild(cloudRight);
		cloudLeft.setVisible(false);
		cloudMid.setVisible(false);
		cloudRight.setVisible(false);
		coinSprite = new Sprite(135.0f, 2.0f, coinTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(7).attachChild(coinSprite);
		coinSprite.setVisible(false);
		smallDragonSprite = new Sprite(2.0f, 112.0f, smallDragonTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(7).attachChild(smallDragonSprite);
		smallDragonSprite.setVisible(false);
		startBannerShadow = new AnimatedSprite(78.0f, 337.0f, faceTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		startBannerShadow.mCurrentTileIndex = 0;
		getChildByIndex(7).attachChild(startBannerShadow);
		startBannerShadow.setZIndex(1);
		startBannerShadow.setVisible(false);
		startBanner = new AnimatedSprite(213.0f, 243.0f, speechTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		startBanner.mCurrentTileIndex = 0;
		getChildByIndex(7).attachChild(startBanner);
		startBanner.setZIndex(1);
		startBanner.setVisible(false);
		timeFrameSprite = new AnimatedSprite(50.0f, 126.0f, rainbowTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		timeFrameSprite.animate(50L);
		getChildByIndex(5).attachChild(timeFrameSprite);
		timeFrameSprite.setVisible(false);
		topGlowSprite = new AnimatedSprite(0.0f, 0.0f, topNTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		topGlowSprite.animate(100L);
		getChildByIndex(0).attachChild(topGlowSprite);
		topGlowSprite.setVisible(false);
		bottomGlowSprite = new AnimatedSprite(0.0f, 682.0f, bottomNTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		bottomGlowSprite.animate(100L);
		getChildByIndex(0).attachChild(bottomGlowSprite);
		bottomGlowSprite.setVisible(false);
		// A 480 × 480 square at y 178 covering the board, fading 0.3 to 0 and pausing 0.5 s in a
		// loop while visible.
		overlayRect = new Rectangle(0.0f, 178.0f, 480.0f, 480.0f, Main.getInstance().engine.mVertexBufferObjectManager);
		overlayRect.setColor(1.0f, 0.0f, 0.0f);
		overlayRect.setAlpha(0.3f);
		overlayRect.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.3f, 0.0f), new DelayModifier(0.5f)), (byte) 0));
		getChildByIndex(2).attachChild(overlayRect);
		overlayRect.setVisible(false);
		// Score popup: the points line and the smaller multiplier line under it, up to 100
		// characters each.
		scoreValueText = new Text(0.0f, 0.0f, strokeFont, "", 100, new TextOptions(HorizontalAlign.RIGHT), Main.getInstance().engine.mVertexBufferObjectManager);
		scoreSuffixText = new Text(0.0f, 0.0f, strokeFont, "", 100, new TextOptions(HorizontalAlign.RIGHT), Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(scoreValueText);
		attachChild(scoreSuffixText);
		scoreValueText.setVisible(false);
		scoreSuffixText.setVisible(false);
		// Three item slots 44 px apart at the bottom; frame 0 means empty.
		slot1 = new AnimatedSprite(0.0f, 682.0f, itemTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		slot2 = new AnimatedSprite(44.0f, 682.0f, itemTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
		slot3 = new AnimatedSprite(88.0f, 682.0f, itemTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(slot1);
		attachChild(slot2);
		attachChild(slot3);
		// Badge and number share (196, 699); the number starts on frame 5.
		countdownBadge = new AnimatedSprite(196.0f, 699.0f, lastChanceBgTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		countdownNumber = new AnimatedSprite(196.0f, 699.0f, lastChanceTexture, Main.getInstance().engine.mVertexBufferObjectManager);
		countdownNumber.mCurrentTileIndex = 5;
		attachChild(countdownBadge);
		attachChild(countdownNumber);
		countdownNumber.setVisible(false);
		countdownBadge.setVisible(false);
		// The first clock tick; in state 6, set by the constructor, it starts the start banner.
		timerBar.registerUpdateHandler(timerUpdater = new TimerHandler(0.05f, true, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				updateTimerTick();
			}
		}));
	}

	/**
	 * Marks the eight cells around (column, row) linkable, clipped to the 7×7 board, so a drag may
	 * continue into any of them.
	 */
	private void markNeighbors(final int column, final int row) {
		if (column - 1 >= 0 && row - 1 >= 0) {
			tiles.get(new Point(column - 1, row - 1)).linkable = true;
		}
		if (column - 1 >= 0) {
			tiles.get(new Point(column - 1, row)).linkable = true;
		}
		if (column - 1 >= 0 && row + 1 <= 6) {
			tiles.get(new Point(column - 1, row + 1)).linkable = true;
		}
		if (row + 1 <= 6) {
			tiles.get(new Point(column, row + 1)).linkable = true;
		}
		if (row - 1 >= 0) {
			tiles.get(new Point(column, row - 1)).linkable = true;
		}
		if (column + 1 <= 6 && row - 1 >= 0) {
			tiles.get(new Point(column + 1, row - 1)).linkable = true;
		}
		if (column + 1 <= 6) {
			tiles.get(new Point(column + 1, row)).linkable = true;
		}
		if (column + 1 <= 6 && row + 1 <= 6) {
			tiles.get(new Point(column + 1, row + 1)).linkable = true;
		}
	}

	// A coin of coinKind 0 clears its row and column, any other coin its eight neighbours.
	private void clearTile(final CharacterSprite tile) {
		// Burst animation at the coin, scaled 1.2×, kept in clearSprite so finishSelection can
		// remove it.
		final AnimatedSprite sprite = new AnimatedSprite(tile.getX(), tile.getY(), coinEffectTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
		sprite.setScale(1.2f);
		sprite.animate(new long[] { 60L, 60L, 60L, 60L, 60L, 60L, 60L, 60L }, new int[] { tile.frameIndex,  tile.frameIndex+7,  tile.frameIndex+14,  tile.frameIndex+21, tile.frameIndex+28,  tile.frameIndex+35,  tile.frameIndex+14,  tile.frameIndex+42 });

		attachChild(sprite);
		tile.clearSprite = sprite;

		// The coin itself is already selected and is skipped. Coins, bombs and tiles already chosen
		// are never taken.
		if (tile.coinKind == 0) {
			// The row is scanned both ways from the coin, then the column. On a board with no
			// other coins or bombs, a coin at column 3, row 2 takes 6 + 6 = 12 tiles. Each tile
			// taken joins matchedTiles and adds one to matchSize.
			for (int i = tile.cell.x; i < 7; ++i) {
				if (!tiles.get(new Point(i, tile.cell.y)).selected && !tiles.get(new Point(i, tile.cell.y)).hasCoin&&!tiles.get(new Point(i, tile.cell.y)).hasBomb) {
					tiles.get(new Point(i, tile.cell.y)).selected = true;
					matchedTiles.add(tiles.get(new Point(i, tile.cell.y)));
					++matchSize;
				}
			}
			for (int i = tile.cell.x; i >= 0; --i) {
				if (!tiles.get(new Point(i, tile.cell.y)).selected && !tiles.get(new Point(i, tile.cell.y)).hasCoin&&!tiles.get(new Point(i, tile.cell.y)).hasBomb) {
					tiles.get(new Point(i, tile.cell.y)).selected = true;
					matchedTiles.add(tiles.get(new Point(i, tile.cell.y)));
					++matchSize;
				}
			}
			for (int i = tile.cell.y; i < 7; ++i) {
				if (!tiles.get(new Point(tile.cell.x, i)).selected && !tiles.get(new Point(tile.cell.x, i)).hasCoin&&!tiles.get(new Point(tile.cell.x, i)).hasBomb) {
					tiles.get(new Point(tile.cell.x, i)).selected = true;
					matchedTiles.add(tiles.get(new Point(tile.cell.x, i)));
					++matchSize;
				}
			}
			for (int i = tile.cell.y; i >= 0; --i) {
				if (!tiles.get(new Point(tile.cell.x, i)).selected && !tiles.get(new Point(tile.cell.x, i)).hasCoin&&!tiles.get(new Point(tile.cell.x, i)).hasBomb) {
					tiles.get(new Point(tile.cell.x, i)).selected = true;
					matchedTiles.add(tiles.get(new Point(tile.cell.x, i)));
					++matchSize;
				}
			}
		} else {
			// Neighbour blast, clipped to the board: a coin in the corner at (0, 0) takes only 3
			// tiles.
			if (tile.cell.x - 1 >= 0 && tile.cell.y - 1 >= 0 && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)).selected && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)).hasCoin&&!tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)).hasBomb) {
				tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)).selected = true;
				matchedTiles.add(tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)));
				++matchSize;
			}
			if (tile.cell.x - 1 >= 0 && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y)).selected && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y)).hasCoin&&!tiles.get(new Point(tile.cell.x - 1, tile.cell.y)).hasBomb) {
				tiles.get(new Point(tile.cell.x - 1, tile.cell.y)).selected = true;
				matchedTiles.add(tiles.get(new Point(tile.cell.x - 1, tile.cell.y)));
				++matchSize;
			}
			if (tile.cell.x - 1 >= 0 && tile.cell.y + 1 <= 6 && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)).selected && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)).hasCoin&&!tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)).hasBomb) {
				tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)).selected = true;
				matchedTiles.add(tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)));
				++matchSize;
			}
			if (tile.cell.y + 1 <= 6 && !tiles.get(new Point(tile.cell.x, tile.cell.y + 1)).selected && !tiles.get(new Point(tile.cell.x, tile.cell.y + 1)).hasCoin&&!tiles.get(new Point(tile.cell.x, tile.cell.y + 1)).hasBomb) {
				tiles.get(new Point(tile.cell.x, tile.cell.y + 1)).selected = true;
				matchedTiles.add(tiles.get(new Point(tile.cell.x, tile.cell.y + 1)));
				++matchSize;
			}
			if (tile.cell.y - 1 >= 0 && !tiles.get(new Point(tile.cell.x, tile.cell.y - 1)).selected && !tiles.get(new Point(tile.cell.x, tile.cell.y - 1)).hasCoin&&!tiles.get(new Point(tile.cell.x, tile.cell.y - 1)).hasBomb) {
				tiles.get(new Point(tile.cell.x, tile.cell.y - 1)).selected = true;
				matchedTiles.add(tiles.get(new Point(tile.cell.x, tile.cell.y - 1)));
				++matchSize;
			}
			if (tile.cell.x + 1 <= 6 && tile.cell.y - 1 >= 0 && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)).selected && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)).hasCoin&&!tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)).hasBomb) {
				tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)).selected = true;
				matchedTiles.add(tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)));
				++matchSize;
			}
			if (tile.cell.x + 1 <= 6 && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y)).selected && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y)).hasCoin&&!tiles.get(new Point(tile.cell.x + 1, tile.cell.y)).hasBomb) {
				tiles.get(new Point(tile.cell.x + 1, tile.cell.y)).selected = true;
				matchedTiles.add(tiles.get(new Point(tile.cell.x + 1, tile.cell.y)));
				++matchSize;
			}
			if (tile.cell.x + 1 <= 6 && tile.cell.y + 1 <= 6 && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)).selected && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)).hasCoin&&!tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)).hasBomb) {
				tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)).selected = true;
				matchedTiles.add(tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)));
				++matchSize;
			}
		}
	}

	/**
	 * Restarts every selected tile's highlight once per selection; coins play six frames, plain
	 * tiles seven, and each star plays frames 3 to 5.
	 */
	private void animateSelected() {
		if (!animating) {
			animating = true;
			for (final CharacterSprite tile : matchedTiles) {
				if (tile==null) continue;
				if (tile.selected) {
					tile.mAnimationRunning = false;
					if (tile.frameIndex == 5 || tile.frameIndex == 6){
						tile.animate(new long[] { 30L, 30L, 30L, 30L, 30L, 30L }, new int[] { tile.frameIndex+7,  tile.frameIndex+14,  tile.frameIndex+21,  tile.frameIndex+28,  tile.frameIndex+35,  tile.frameIndex+14 });
					}else{
						tile.animate(new long[] { 30L, 30L, 30L, 30L, 30L, 30L, 30L }, new int[] {tile.frameIndex+7,  tile.frameIndex+14,  tile.frameIndex+21,  tile.frameIndex+28,  tile.frameIndex+35,  tile.frameIndex+14,  tile.frameIndex+42 });
					}
					if (tile.starSprite!=null) tile.starSprite.animate(new long[] { 30L, 30L, 30L }, new int[] {3,4,5});
				}
			}
		}
	}

	/**
	 * Ends a move. It recounts the coins, clears the linkable and inCoinRange marks, and either
	 * rejects the selection or clears the coins' areas and drops the tiles.
	 */
	final void finishSelection() {
		animating = false;
		boardCoinCount = 0;
		chainCount = 0;
		touchDown = false;
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 7; ++j) {
				if (tiles.get(new Point(i, j)).hasCoin) ++boardCoinCount;
				tiles.get(new Point(i, j)).linkable = false;
				tiles.get(new Point(i, j)).inCoinRange = false;
			}
		}

		// Coins do not count toward the minimum: with lastSelectedColor 2, three plain tiles and
		// one coin give chainCount 3 against a minimum of 4 and are rejected. lastSelectedColor
		// changes only when a coin is dragged, so it carries over between moves.
		chainCount = matchedTiles.size() - removedTiles.size();
		matchSize = chainCount;

		// 15 is the end-of-game coin collection, which is always scored.
		if (targetChain != 15) {
			if (forceReset || matchedTiles.size() < 2 || matchedTiles.size() - removedTiles.size() < minChain[lastSelectedColor]) {
				for (final CharacterSprite tile : matchedTiles) {
					if (roundActive && !tile.hasCoin) {
						tile.stopAnimation(tile.frameIndex+28);
					} else {
						tile.stopAnimation(tile.frameIndex);
					}
					detachChild(tile.starSprite);
					tile.selected = false;
				}
				// A rejected move reopens input while the clock runs, or after it ran out with
				// bonus C, but not after forceReset.
				if ((!timeUp || hasBonusC && clockExpired) && !forceReset) inputEnabled = true;

				needsRefresh = true;
				matchedTiles.clear();
				removedTiles.clear();
				forceReset = false;
				return;
			}
			if (matchedTiles.size() - removedTiles.size() < minChain[lastSelectedColor] && bonusPending && (!clockExpired || hasBonusC)) {
				for (final CharacterSprite tile : matchedTiles) {
					if (roundActive && !tile.hasCoin) {
						tile.stopAnimation(tile.frameIndex+28);
					} else {
						tile.stopAnimation(tile.frameIndex);
					}
					detachChild(tile.starSprite);
					tile.selected = false;
				}
				if ((!timeUp || hasBonusC && clockExpired) && !forceReset) inputEnabled = true;

				needsRefresh = true;
				matchedTiles.clear();
				removedTiles.clear();
				forceReset = false;
				return;
			}
		}

		// Each coin in the selection blasts its area, adding tiles to matchedTiles and matchSize
		// and counting once in bonusCount.
		for (final CharacterSprite tile : removedTiles) {
			if (tile.hasCoin) {
				++bonusCount;
				clearTile(tile);
			}
		}
		removedTiles.clear();

		// Coin overlays are removed before their tiles leave the board.
		for (final CharacterSprite sprite : matchedTiles) {
			if (sprite.hasCoin) {
				detachChild(sprite.bigMoneySprite);
				detachChild(sprite.clearSprite);
				getChildByIndex(2).detachChild(sprite.goldXSprite);
			}
		}

		dropAndRefill();
	}

	// Marks the tiles a coin would clear so they count toward the chain while dragging.
	private void markCoinRange(final CharacterSprite tile) {
		// Counts the tiles the coin would clear, skipping coins: up to 12 for coinKind 0 and up to 8
		// for coinKind 1.
		if (tile.coinKind == 0) {
			for (int i = tile.cell.x; i < 7; ++i) {
				if (!tiles.get(new Point(i, tile.cell.y)).selected && tiles.get(new Point(i, tile.cell.y)).frameIndex != 5 && tiles.get(new Point(i, tile.cell.y)).frameIndex != 6) {
					tiles.get(new Point(i, tile.cell.y)).inCoinRange = true;
					++chainLength;
				}
			}
			for (int i = tile.cell.x; i >= 0; --i) {
				if (!tiles.get(new Point(i, tile.cell.y)).selected && tiles.get(new Point(i, tile.cell.y)).frameIndex != 5 && tiles.get(new Point(i, tile.cell.y)).frameIndex != 6) {
					tiles.get(new Point(i, tile.cell.y)).inCoinRange = true;
					++chainLength;
				}
			}
			for (int i = tile.cell.y; i < 7; ++i) {
				if (!tiles.get(new Point(tile.cell.x, i)).selected && tiles.get(new Point(tile.cell.x, i)).frameIndex != 5 && tiles.get(new Point(tile.cell.x, i)).frameIndex != 6) {
					tiles.get(new Point(tile.cell.x, i)).inCoinRange = true;
					++chainLength;
				}
			}
			for (int i = tile.cell.y; i >= 0; --i) {
				if (!tiles.get(new Point(tile.cell.x, i)).selected && tiles.get(new Point(tile.cell.x, i)).frameIndex != 5 && tiles.get(new Point(tile.cell.x, i)).frameIndex != 6) {
					tiles.get(new Point(tile.cell.x, i)).inCoinRange = true;
					++chainLength;
				}
			}
		} else {
			if (tile.cell.x - 1 >= 0 && tile.cell.y - 1 >= 0 && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)).selected
					&& tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)).frameIndex != 5
					&& tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)).frameIndex != 6) {
				tiles.get(new Point(tile.cell.x - 1, tile.cell.y - 1)).inCoinRange = true;
				++chainLength;
			}
			if (tile.cell.x - 1 >= 0 && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y)).selected
					&& tiles.get(new Point(tile.cell.x - 1, tile.cell.y)).frameIndex != 5 && tiles.get(new Point(tile.cell.x - 1, tile.cell.y)).frameIndex != 6) {
				tiles.get(new Point(tile.cell.x - 1, tile.cell.y)).inCoinRange = true;
				++chainLength;
			}
			if (tile.cell.x - 1 >= 0 && tile.cell.y + 1 <= 6 && !tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)).selected
					&& tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)).frameIndex != 5
					&& tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)).frameIndex != 6) {
				tiles.get(new Point(tile.cell.x - 1, tile.cell.y + 1)).inCoinRange = true;
				++chainLength;
			}
			if (tile.cell.y + 1 <= 6 && !tiles.get(new Point(tile.cell.x, tile.cell.y + 1)).selected
					&& tiles.get(new Point(tile.cell.x, tile.cell.y + 1)).frameIndex != 5 && tiles.get(new Point(tile.cell.x, tile.cell.y + 1)).frameIndex != 6) {
				tiles.get(new Point(tile.cell.x, tile.cell.y + 1)).inCoinRange = true;
				++chainLength;
			}
			if (tile.cell.y - 1 >= 0 && !tiles.get(new Point(tile.cell.x, tile.cell.y - 1)).selected
					&& tiles.get(new Point(tile.cell.x, tile.cell.y - 1)).frameIndex != 5 && tiles.get(new Point(tile.cell.x, tile.cell.y - 1)).frameIndex != 6) {
				tiles.get(new Point(tile.cell.x, tile.cell.y - 1)).inCoinRange = true;
				++chainLength;
			}
			if (tile.cell.x + 1 <= 6 && tile.cell.y - 1 >= 0 && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)).selected
					&& tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)).frameIndex != 5
					&& tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)).frameIndex != 6) {
				tiles.get(new Point(tile.cell.x + 1, tile.cell.y - 1)).inCoinRange = true;
				++chainLength;
			}
			if (tile.cell.x + 1 <= 6 && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y)).selected
					&& tiles.get(new Point(tile.cell.x + 1, tile.cell.y)).frameIndex != 5 && tiles.get(new Point(tile.cell.x + 1, tile.cell.y)).frameIndex != 6) {
				tiles.get(new Point(tile.cell.x + 1, tile.cell.y)).inCoinRange = true;
				++chainLength;
			}
			if (tile.cell.x + 1 <= 6 && tile.cell.y + 1 <= 6 && !tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)).selected
					&& tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)).frameIndex != 5
					&& tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)).frameIndex != 6) {
				tiles.get(new Point(tile.cell.x + 1, tile.cell.y + 1)).inCoinRange = true;
				++chainLength;
			}
		}
	}

	// Removes the selected tiles, lets the columns fall and scores the move.
	private void dropAndRefill() {
		// Removes every matched tile, slides the tiles above it down one row, puts a new random
		// tile on top, then scores the move.
		final Comparator<CharacterSprite> comparator = new Comparator<CharacterSprite>() {
			@Override
			public final int compare(final CharacterSprite o1, final CharacterSprite o2) {
				// Highest row first. The shift loop reads cell, which each shift keeps
				// current, so tiles lower in the same column are still found in their new row.
				return (o1.cell.y > o2.cell.y) ? -1 : ((o1.cell.y == o2.cell.y) ? 0 : 1);
			}
		};
		// Example: removing rows 3 and 1 of column 2, row 3 is handled first and its new tile
		// enters row 6; handling row 1 then shifts that tile down to row 5.
		Collections.sort(matchedTiles, comparator);
		for (final CharacterSprite tile : matchedTiles) {
			final int col = tile.cell.x;
			int row = tile.cell.y;
			// New tiles start at y = 590 − 7 × 68 = 114, one row above the top row at 182.
			final CharacterSprite newTile = new CharacterSprite(col * 68, 590 - (columnHeights[col] + 7) * 68, coinEffectTexture.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
			final int color = (int)(Math.random() * 5.0);
			// During the round new tiles show the bonus look straight away.
			if (!roundActive) newTile.mCurrentTileIndex = color; else newTile.mCurrentTileIndex = color+28;
			newTile.setAlpha(1.0f);
			newTile.cell = new Point(col, 7);
			newTile.frameIndex = color;
			CharacterSprite.reset();
			newTile.selected = false;
			tileBatch.attachChild(newTile);
			tiles.put(new Point(col, 7), newTile);
			fallingTiles.add(newTile);
			// Every tile above the removed one moves down one row and takes that row's
			// cell. Coin and bomb sprites attached to a tile move with it.
			while (row < 7) {
				tiles.put(new Point(col, row), tiles.get(new Point(col, row + 1)));
				tiles.get(new Point(col, row)).cell = new Point(col, row);
				final CharacterSprite tileSprite = tiles.get(new Point(col, row));
				tileSprite.registerEntityModifier(GameScene2.moveModifier.deepCopy());
				if (tileSprite.hasCoin) {
					(tileSprite).bigMoneySprite.registerEntityModifier(GameScene2.moveModifier.deepCopy());
					(tileSprite).goldXSprite.registerEntityModifier(GameScene2.moveModifier.deepCopy());
				}
				if (tileSprite.hasBomb) {
					(tileSprite).bombSprite.registerEntityModifier(GameScene2.moveModifier.deepCopy());
				}
				fallingTiles.add(tiles.get(new Point(col, row)));
				++row;
			}
			// The removed tile leaves the board batch; its star goes with it.
			tileBatch.detachChild(tile);
			if (tile.starSprite!=null) tile.starSprite.detachSelf();
		}

		new StringBuilder("3333USE ITEM!!!!!! / ").append(matchedTiles.size());
		// A chain of at least targetChain tiles flies off: the removed tiles join effectBatch and
		// follow a curve out and up, and effectBatch releases them 0.8 s later.
		if (matchedTiles.size()>=targetChain){
			final ArrayList<CharacterSprite> cloneList = (ArrayList<CharacterSprite>)matchedTiles.clone();
			int cloneSize = matchedTiles.size();
			for (final CharacterSprite tile : cloneList) {
				effectBatch.attachChild(tile);
				cloneSize--;
				tile.registerEntityModifier(new CubicBezierCurveMoveModifier(tile.getX(), tile.getY(), tile.getX()>240.0f?tile.getX()-50:tile.getX()+50, tile.getY()-50, (tile.getX()-100)/2, (tile.getY()-100)/2,  new IEntityModifier.IEntityModifierListener() {
					@Override
					public final void onModifierStarted(final Object o) {
					}

					@Override
					public final void onModifierFinished(final IModifier modifier, final Object o) {
					}
				}));
			}

			if (cloneSize==0) {
				registerUpdateHandler(new TimerHandler(0.8f, new ITimerCallback() {
					@Override
					public final void onTimePassed(final TimerHandler timerHandler) {
						for (final CharacterSprite characterSprite : cloneList ) {
							effectBatch.detachChild(characterSprite);
						}
						cloneList.clear();
					}
				}));
			}
		}
		// Every entry is reset to 0, so new tiles always start one row above the board.
		for (int j = 0; j < 7; ++j) {
			columnHeights[j] = 0;
		}

		// Combo sound by matchSize: under 5, 5 to 9, or 10 and more.
		if (matchSize<5){
			if (GameUtils.getBoolPref("SET_FX")) sndCombo[0].play();
		}else if (matchSize<10){
			if (GameUtils.getBoolPref("SET_FX")) sndCombo[1].play();
		}else{
			if (GameUtils.getBoolPref("SET_FX")) sndCombo[2].play();
		}
		for (final CharacterSprite tile : fallingTiles) {
			inputEnabled = false;
		}
		// The lists are emptied 0.2 s later, after the falling animation; input then reopens if
		// the clock is still running.
		registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				matchedTiles.clear();
				fallingTiles.clear();
				if (!timeUp) inputEnabled = true;
			}
		}));

		// Round gauge: 25 after a 4-tile chain becomes 25 − 10 + 4 = 19, and a 12-tile chain then
		// brings it back to 21.
		if (roundActive) {
			final int count = chainCount;
			levelProgress = levelProgress - 11 + 1 + count;

			// Reaching targetChain raises the level, replays the badge, speeds up the flying
			// sprites and drops the coin again; a gauge that reaches 25 without this is only
			// capped.
			if (count >= targetChain || levelProgress >= 25 || chainLength >= targetChain) {
				levelProgress = 25;
				if (count >= targetChain || chainLength >= targetChain) {
					GameUtils.feverMode = true;
					levelNumber++;
					if (GameUtils.getBoolPref("SET_FX")) sndStart.play();

					final SequenceEntityModifier sequenceIn = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
						@Override
						public final void onModifierStarted(final Object o) {
							showLevelBadge();
						}

						@Override
						public final void onModifierFinished(final IModifier modifier, final Object o) {
						}
					}, new ScaleModifier(0.1f, 1.0f, 2.0f), new DelayModifier(0.1f), new ParallelEntityModifier(new CubicBezierCurveMoveModifier(0.2f, 200.0f - levelBadge.mWidth / 2.0F, 400.0f - levelBadge.getHeight() / 2.0F, 100.0f, 250.0f, 50.0f, 100.0f, 25.0f, 25.0f), new ScaleAtModifier()));

					// Frame is levelNumber − 2, capped at 43, the last of the 44 frames.
					levelBadge.mCurrentTileIndex = levelNumber - 2 >= 43 ? 43 : levelNumber - 2;
					levelBadge.registerEntityModifier(sequenceIn);

					cloudLeft.clearEntityModifiers();
					cloudMid.clearEntityModifiers();
					cloudRight.clearEntityModifiers();
					cloudLeft.registerEntityModifier(new LoopEntityModifier(new MoveYModifier(0.5f, 800, -600), (byte) 0));
					cloudMid.registerEntityModifier(new LoopEntityModifier(new MoveYModifier(0.6f, (int) (Math.random() * 100) + 800, -600), (byte) 0));
					cloudRight.registerEntityModifier(new LoopEntityModifier(new MoveYModifier(0.7f, (int) (Math.random() * 100) + 900, -600), (byte) 0));
					coinSprite.clearEntityModifiers();
					final SequenceEntityModifier sequenceCoinIn = new SequenceEntityModifier(new MoveYModifier(0.3f, -400, 22), new MoveYModifier(0.15f, 22, -16), new MoveYModifier(0.15f, -16, 22), new MoveYModifier(0.1f, 22, 2));
					coinSprite.registerEntityModifier(sequenceCoinIn);

					if (GameUtils.getBoolPref("VIBRATE")) Main.getInstance().engine.vibrate();
				}
			}
			// The frame slides 6.5 px left for each missing point: a gauge of 19 puts it at x = 50
			// − 6 × 6.5 = 11.
			if (levelProgress > 0) {
				if (levelProgress >= 25) {
					timeFrameSprite.registerEntityModifier(new MoveXModifier(0.15f, timeFrameSprite.getX(), 50));
				} else {
					timeFrameSprite.registerEntityModifier(new MoveXModifier(0.15f, timeFrameSprite.getX(), (float) (50 - ((25 - levelProgress) * 6.5))));
				}
			} else {
				// Bonus F saves the level once, for the next round.
				if (hasBonusF) {
					pendingLevelNumber = levelNumber;
					hasBonusF = false;
				}
				setRoundActive(false);
			}
		}
		else if ((matchSize>=targetChain|| chainLength>=15) && !roundActive){
			roundActive = true;
			setRoundActive(true);
		}

		// A big match shakes the board 10 px. The score popup and any deferred bomb wait for the
		// shake to finish, about 0.27 s; otherwise they run at once.
		if (matchSize>=targetChain) {
			try {
				final IEntity entity = getChildByIndex(7);
				entity.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
					@Override
					public final void onModifierStarted(final Object o) {
					}

					@Override
					public final void onModifierFinished(final IModifier iModifier, final Object o) {
						if (GameScene2.this.bombDeferred) {
							GameScene2.this.bombDeferred = false;
							if (hasBonusG || !GameScene2.this.spawnLocked) {
								GameScene2.this.spawnLocked = true;
								GameScene2.this.spawnItem();
							}
						}
						showScorePopup();
					}
				}, new DelayModifier(0.11f), new MoveYModifier(0.03f, entity.getY(), entity.getY() + 10.0f), new MoveYModifier(0.05f, entity.getY() + 10.0f, entity.getY() - 10.0f), new MoveYModifier(0.05f, entity.getY() - 10.0f, entity.getY() + 10.0f), new MoveYModifier(0.03f, entity.getY() + 10.0f, entity.getY())));
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		} else {
			if (bombDeferred) {
				bombDeferred = false;
				if (hasBonusG || !spawnLocked) {
					spawnLocked = true;
					spawnItem();
				}
			}
			showScorePopup();
		}

		// coinRequested is set once 25 bubbles are filled; a coin is then dropped onto a free inner
		// cell.
		if (coinRequested) {
			spawnTiles();
		}
	}

	private void showScorePopup() {
		// Sizes above 19 use multiplier 19. Sizes 0 to 2 score zero or less and are shown in red:
		// 2 tiles at level 1 show (100) × −20 = −2000.
		int clampedSize = matchSize;
		if (clampedSize>=19) clampedSize = 19;
		if (clampedSize<=2) {
			scoreValueText.setColor(1.0f, 0.0f, 0.0f);
			scoreSuffixText.setColor(1.0f, 0.0f, 0.0f);
			final int base = (int) ((matchSize * 50 + bonusCount * 500) * multipliers[clampedSize]);
			// Shown points are the base times the level, capped at 45; the multiplier line adds
			// the level only from level 2.
			scoreValueText.setText(new StringBuilder().append((levelNumber>=45?45:levelNumber) * base).toString());
			scoreSuffixText.setText(new StringBuilder(" x ").append(multipliers[clampedSize]).append(levelNumber==1?"":("x "+levelNumber)).toString());
		} else {
			scoreValueText.setColor(1.0f, 1.0f, 1.0f);
			scoreSuffixText.setColor(1.0f, 1.0f, 1.0f);
			final int base = (int) ((matchSize * 50 + bonusCount * 500) * multipliers[clampedSize]);
			scoreValueText.setText(new StringBuilder().append((levelNumber>=45?45:levelNumber) * base).toString());
			scoreSuffixText.setText(new StringBuilder(" x ").append(multipliers[clampedSize]).append(levelNumber==1?"":("x "+levelNumber)).toString());
		}
		scoreSuffixText.setScale(0.6f);

		// Popup placement by the lift point: right of x 320 it is centred 30 px further left, left
		// of 50 it starts at the point, otherwise it is centred on it.
		if (touchPoint.x > 320) {
			scoreValueText.setPosition(touchPoint.x - scoreValueText.mWidth / 2.0F - 30, touchPoint.y - 100);
			scoreSuffixText.setPosition(touchPoint.x - scoreSuffixText.mWidth / 2.0F - 30, touchPoint.y - 70);
		} else if (touchPoint.x < 50) {
			scoreValueText.setPosition((float) touchPoint.x, (float) (touchPoint.y - 100));
			scoreSuffixText.setPosition((float) touchPoint.x, (float) (touchPoint.y - 70));
		} else {
			scoreValueText.setPosition(touchPoint.x - scoreValueText.mWidth / 2.0F, touchPoint.y - 100);
			scoreSuffixText.setPosition(touchPoint.x - scoreSuffixText.mWidth / 2.0F, touchPoint.y - 70);
		}

		scoreValueText.clearEntityModifiers();
		scoreValueText.clearUpdateHandlers();
		scoreValueText.setVisible(true);
		scoreSuffixText.setVisible(true);

		// Both lines rise 70 px over 0.6 s and hide after 1.2 s.
		scoreValueText.registerEntityModifier(new ParallelEntityModifier(new MoveYModifier(0.6f, scoreValueText.getY() + 30, scoreValueText.getY() - 40)));

		scoreSuffixText.registerEntityModifier(new ParallelEntityModifier(new MoveYModifier(0.6f, scoreSuffixText.getY() + 30, scoreSuffixText.getY() - 40)));

		scoreValueText.registerUpdateHandler(new TimerHandler(1.2f, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				scoreValueText.setVisible(false);
				scoreSuffixText.setVisible(false);
			}
		}));
		// Praise voice 0.25 s later, chosen by chainLength: 3 and 4 get none, and 14 and more get
		// the last clip.
		registerUpdateHandler(new TimerHandler(0.25f, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				if (GameUtils.getBoolPref("SET_FX")) {
					switch (chainLength) {
						case 2:
							sndGoodChain[0].play();
							break;
						case 5:
						case 6:
							sndGoodChain[1].play();
							break;
						case 7:
							sndGoodChain[2].play();
							break;
						case 8:
							sndGoodChain[2].play();
							break;
						case 9:
							sndGoodChain[3].play();
							break;
						case 10:
							sndGoodChain[3].play();
							break;
						case 11:
							sndGoodChain[4].play();
							break;
						case 12:
							sndGoodChain[4].play();
							break;
						case 13:
							sndGoodChain[5].play();
							break;
						default:
							break;
					}
					if (chainLength>=14)sndGoodChain[6].play();
				}
			}
		}));
		// 0.35 s later input reopens while the clock runs. After it ran out with bonus C, each
		// scored move counts one extra move; the fifth closes input and sets state 8, and
		// updateTimerTick then shows the count and ends the game.
		timerBar.registerUpdateHandler(new TimerHandler(0.35f, new ITimerCallback() {
			@Override
			public final void onTimePassed(final TimerHandler timerHandler) {
				if (!timeUp){
					inputEnabled = true;
					GameScene2.this.unregisterUpdateHandler(timerHandler);
				}else if (clockExpired&&hasBonusC&&extraMoveCount<5) {
					inputEnabled = true;
					extraMoveCount++;
					if (extraMoveCount==5){
						inputEnabled = false;
						GameScene2.this.unregisterTouchArea(pauseButton);
						GameUtils.gameState = 8;
					}
					updateTimerTick();
				}
			}
		}));

		final int addedChain = chainCount;
		final int previousScore = scoreTotal;
		final float base = matchSize * 50 + bonusCount * 500;

		// Score added: multipliers[min(matchSize, 19)] × (matchSize × 50 + coins × 500) ×
		// min(level, 45). Six plain tiles at level 3 add 9 × 300 × 3 = 8100.
		scoreTotal = (int) (multipliers[(matchSize <= 19)?matchSize:19] * base * ((levelNumber<45)?levelNumber:45)) + previousScore;

		// A negative move can lower the total but never below 0.
		if (scoreTotal<0) scoreTotal = 0;

		scoreText.setText(GameUtils.formatNumber(scoreTotal));
		scoreText.setPosition(469.0f - scoreText.mWidth, 104.0f);

		// Outside the round this move's chainCount fills more bubbles.
		if (!roundActive){
			pendingBubbles += addedChain;
			updateProgress(pendingBubbles, addedChain);
		}

		// Outside a running round every move scores at level 1.
		if (!levelStarted) levelNumber = 1;
		needsRefresh = true;
	}

	@Override
	public final void a_() {
	}
}
