/*
 * Holds a shared count.png sprite at 325,75 with a number drawn on it. getInstance builds it once,
 * and setAmount rewrites the number and recentres it. The sprite is exposed for callers to attach,
 * and nothing here attaches it to a scene.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;

public final class CountBadge {
    private ITextureRegion badgeRegion;
    private Text countText;
    public Sprite sprite;

    static public CountBadge instance;

    /**
     * Builds the badge on the first call only, so the texture is loaded once for each instance.
     */
    public static CountBadge getInstance() {
        if (instance == null) {
            instance = new CountBadge();
        }
        return instance;
    }

    private CountBadge() {
        GameUtils.setTextureFolder(true);

        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
        badgeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, Main.getInstance(), "count.png");
        texture.load();

        this.sprite = new Sprite(325, 75, badgeRegion, Main.getInstance().engine.mVertexBufferObjectManager);

        // The initial value is saveData.letterCount minus 5, written with plain concatenation. setAmount
        // instead shows its argument through formatNumber, with no offset.
        countText = new Text(22, 12, GameUtils.defaultFont, "" + (GameUtils.saveData.letterCount - 5), 10, Main.getInstance().engine.mVertexBufferObjectManager);
        // Offsets from x 20 by half of mWidth. With mWidth 16 the text sits at x 12.
        countText.setPosition(20 - countText.mWidth / 2 + 0, 12 + 0);
        // The scale of 0.8 is set after the position, so the centring uses the unscaled mWidth.
        countText.setScale(0.8f);
        this.sprite.attachChild(countText);
    }

    /**
     * Accepts any int. The text shown is whatever formatNumber returns, and it must fit the Text's
     * 10-character capacity.
     */
    public void setAmount(int amount) {
        countText.setText("" + GameUtils.formatNumber(amount));
        countText.setPosition(20 - countText.mWidth / 2 + 0, 12 + 0);
    }
}
