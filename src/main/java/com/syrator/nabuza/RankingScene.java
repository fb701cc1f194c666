package com.syrator.nabuza;

import com.syrator.nabuza.data.RankEntry;
import com.syrator.nabuza.data.SectionList;
import com.syrator.nabuza.custom.ResultRowSprite;
import com.syrator.nabuza.custom.SceneProvider;
import com.syrator.nabuza.custom.SceneScroller;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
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

/**
 * Singleton ranking screen. It is the SceneProvider for its own scroller and builds one row for
 * each entry in rankingData.sections.
 */
public final class RankingScene extends Scene implements SceneProvider, IOnSceneTouchListener {

	private static RankingScene instance;
	
	private final ArrayList<ResultRowSprite> rankItems = new ArrayList<ResultRowSprite>();
	
	private int myRank = 0;
	
	private boolean isWinner = false;

	private boolean isFinal = false;
	
	private SectionList rankingData;
	
	private TiledTextureRegion bestBoxRegion;
	
	private ITextureRegion giftBgRegion;
	
	private ITextureRegion confirmRegion;
	
	private TiledTextureRegion shareRegion;
	
	private ITextureRegion resultRegion;

	private Sprite jewelSprite;
	
	private Sprite rankSprite;
	
	private BitmapFont fontBitmap;
	
	SceneScroller rankList;
	
	private TiledTextureRegion levelIconRegion;
	
	/**
	 * The parameter rankList holds the ranking data, not the scroller field that has the same
	 * name.
	 */
	private RankingScene(final SectionList rankList, final boolean isFinal, final boolean isWinner) {
		this.rankingData = rankList;
		this.isWinner = isWinner;
		this.isFinal = isFinal;
		
		GameUtils.setTextureFolder(true);
		final BitmapTextureAtlas tcceTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.f);
		this.bestBoxRegion = BitmapTextureAtlasTextureRegionFactory.a(tcceTextureAtlas, Main.getInstance(), "ranking_box_best.png", 1, 4);
		tcceTextureAtlas.f();
		
		final BitmapTextureAtlas gfxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.f);
		this.giftBgRegion = BitmapTextureAtlasTextureRegionFactory.a(gfxTextureAtlas, Main.getInstance(), "gift_alert_bg.png");
		gfxTextureAtlas.f();
		
		GameUtils.setTextureFolder(false);
		final BitmapTextureAtlas ddbcTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 256, 64, TextureOptions.f) ;
		this.confirmRegion = BitmapTextureAtlasTextureRegionFactory.a(ddbcTextureAtlas, Main.getInstance(), "confirmation_btn.png");
		ddbcTextureAtlas.f();
		
		final BitmapTextureAtlas tcetTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 256, 64, TextureOptions.f);
		this.shareRegion = BitmapTextureAtlasTextureRegionFactory.a(tcetTextureAtlas, Main.getInstance(), "t_me.png", 2, 1);
		tcetTextureAtlas.f();
		
		final BitmapTextureAtlas t_1Texture = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 1024, TextureOptions.f);
		this.resultRegion = BitmapTextureAtlasTextureRegionFactory.a(t_1Texture, Main.getInstance(), "tournament_result.png");
		t_1Texture.f();
		
		final BitmapTextureAtlas lmTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 1024, TextureOptions.f);
		this.levelIconRegion = BitmapTextureAtlasTextureRegionFactory.a(lmTextureAtlas, Main.getInstance(), "level_icon.png", 3, 12);
		lmTextureAtlas.f();
		
		final Rectangle mCover = new Rectangle(0,  0, 480, 800, Main.getInstance().engine.i);
		mCover.i(0.0f);
		mCover.h(0.8f);
		
		FontFactory.a("font/");
		this.fontBitmap = new BitmapFont(Main.getInstance().engine.j, Main.getInstance().getAssets(), "font/font_brown_45.fnt");
		this.fontBitmap.b();
		
		initScene();
	}
	
	/**
	 * On reuse the scene takes the new data, clears the row list and puts a new scroller on layer
	 * 1, as initScene does. The jewel and gold sprites are added again because their button
	 * singletons share them with other scenes.
	 */
	public static RankingScene getInstance( final SectionList rankList, final boolean isFinal, final boolean isWinner ) {
		if(null == instance) {
			instance = new RankingScene(rankList, isFinal, isWinner);
		} else {
			// Reuse the existing scene with the new ranking and a fresh list.
			final RankingScene current = instance;
			
			current.rankingData = rankList;
			current.isWinner = isWinner;
			current.isFinal = isFinal;
			current.rankItems.clear();
			current.myRank = 0;
			
			final SceneScroller oldList = current.rankList;
			Main.getInstance().a(new Runnable() {
				@Override
				public void run() {
					oldList.t();
				}
			});

			current.rankList = new SceneScroller(instance, 207, 360);
			current.d(1).b(current.rankList);

			if(current.jewelSprite.n() == null) {
				current.b((IEntity) current.jewelSprite);
			} else {
				current.jewelSprite.t();
				current.b((IEntity) current.jewelSprite);
			}
			
			if(current.rankSprite.n() == null) {
				current.b((IEntity) current.rankSprite);
			} else {
				current.rankSprite.t();
				current.b((IEntity) current.rankSprite);
			}
		}
		return instance;
	}
	
	public static void resetInstance() {
		instance = null;
	}
	
	private void initScene() {
		// Layers 0 to 4 used below through d(index).
		for (int i = 0; i < 5; i++) {
			b(new Entity());
		}
		
		this.M = new Background(1.0f, 1.0f, 1.0f, 1.0f);
		
		jewelSprite = JewelButton.getInstance().sprite; 
		
		// The sprite belongs to the shared JewelButton, so it may already sit in another scene. In
		// that case t() is called before it is added here.
		if(jewelSprite.n() == null) {
			b((IEntity) jewelSprite);
		} else {
			jewelSprite.t();
			b((IEntity) jewelSprite);
		}
		
		rankSprite = GoldButton.getInstance().sprite;
		
		if(rankSprite.n() == null) {
			b((IEntity) rankSprite);
		} else {
			rankSprite.t();
			b((IEntity) rankSprite);
		}
		
		final Sprite resultBg = new Sprite(0, 0, resultRegion, Main.getInstance().engine.i);
		// The result background and confirm button are on layer 3, and the scroller is on layer 1.
		d(3).b(resultBg);
		
		final Sprite giftBg = new Sprite(0, 199, giftBgRegion, Main.getInstance().engine.i);
		d(0).b(giftBg);
		
		final Sprite confirmButton = new Sprite(133, 646, confirmRegion, Main.getInstance().engine.i) {
			boolean pressed = false;
			@Override
			public boolean a(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.d()) {
					case 0: // down
						this.pressed = true;
						e(1.1f);
						Main.playFx();
						break;
						
					case 2: // move
						if(this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
							e(1.1f);
							this.pressed = true;
						} else {
							e(1.0f);
							this.pressed = false;
						}
						break;
						
					case 1: // up
						if(this.pressed) {
							e(1.0f);
							new StringBuilder("MY RANK : ").append(myRank);
							// The player's rank becomes the stage of the result scene. It is 0
							// when no built row matched the saved userId. Clearing instance makes
							// the next getInstance build a fresh ranking scene.
							Main.getInstance().switchScene(EventResultScene.getInstance(myRank, isFinal, isWinner));
							instance = null;
						}
						break;
						
					case 4: // outside
						if(this.pressed) {
							this.pressed = false;
							this.e(1.0f);
						}
						
						break;
				}
				return true;
			}
		};
		d(3).b(confirmButton);
		
		a((ITouchArea) confirmButton);
		
		for(final RankEntry s : rankingData.sections) {
			new StringBuilder("Name : ").append(s.name);
		}
		
		rankList = new SceneScroller(this, 207, 360);
		d(1).b(rankList);
		
		m_2 = this;
		
		P = true;
		O = true;
		Q = true;
	}

	@Override
	public Scene getScene(final Scene pParentScene, final int idx) {
		final Text rankText = new Text(48, -3, fontBitmap, ""+(idx + 1), 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		// This centres the number on x = 48. For example, a text width of 20 puts it at x = 38.
		rankText.a(48 - (rankText.L / 2), -3);
		// The top three rows show their place on the row image instead.
		if(idx < 3) {
			rankText.a("");
		}
		
		final AnimatedSprite shareSprite = new AnimatedSprite(312, 4, shareRegion, Main.getInstance().engine.i);
		shareSprite.a(500L);
		shareSprite.b(false);
		
		// Only the player's own row shows the share sprite and sets myRank. So myRank is known
		// only once that row has been built.
		if(rankingData.sections.get(idx).userId == GameUtils.saveData.user.id) {
			myRank = rankingData.sections.get(idx).rank;
			shareSprite.b(true);
		}

		final Text rankName = new Text(211, 10, GameUtils.defaultFont, rankingData.sections.get(idx).name, 30, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		rankName.a(0.0f, 0.0f, 0.0f);
		rankName.b(idx);
		
		final Text rankScore = new Text(211, 34, GameUtils.defaultFont, GameUtils.formatNumber(rankingData.sections.get(idx).score), 30, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
		rankScore.a(1.0f, 0.0f, 0.0f);
		rankScore.e(1.1f);
		
		final AnimatedSprite rankIcon = new AnimatedSprite(101, 9, levelIconRegion, Main.getInstance().engine.i);
		rankIcon.X = GameUtils.levelForValue(rankingData.sections.get(idx).level);
		final ResultRowSprite rowItem = new ResultRowSprite(bestBoxRegion, Main.getInstance().engine.i);
		
		// The value is capped at 3. Rows 0 to 2 get 0 to 2 and every later row gets 3, which
		// matches the four tiles (1 by 4) of ranking_box_best.png.
		if(idx < 4) {
			rowItem.X = idx;
		} else {
			rowItem.X = 3;
		}
		
		rowItem.setup(
				rankText,
				rankIcon,
				rankName,
				rankScore,
				shareSprite);
		
		rankItems.add(rowItem);
		
		pParentScene.b((IEntity) rowItem);
		return pParentScene;
	}

	@Override
	public void onSceneSelected(final int pIdx, final int extra) {
		
	}
	
	@Override
	public boolean a_(final TouchEvent pSceneTouchEvent) {
		rankList.a(pSceneTouchEvent);
		return false;
	}

	@Override
	public int getSceneCount() {
		return rankingData.sections.size();
	}
}
