package com.syrator.nabuza.custom;

import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class InfoPanelSprite extends AnimatedSprite {
    public AnimatedSprite leftIcon;
    public Text detailText;
    public Text labelText;
    public AnimatedSprite rightIcon;
    public Text statusText;
    public String key = null;
    private int playerId = 0;

    public InfoPanelSprite(ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(0.0f, 0.0f, pTextureRegion, pVertexBufferObjectManager);
    }

    /**
     * Every non-null part is passed to attachChild in a fixed order, and null parts are skipped. showStatus
     * sets statusText's visible flag and is ignored when statusText is null.
     */
    public final void setup(Text rankText, AnimatedSprite leftSprite, Text detailTxt, Text labelTxt, AnimatedSprite rightSprite, Text statusTxt, boolean showStatus, String pKey, int pPlayerId) {
        this.leftIcon = leftSprite;
        this.detailText = detailTxt;
        this.labelText = labelTxt;
        this.rightIcon = rightSprite;
        this.statusText = statusTxt;
        this.key = pKey;
        this.playerId = pPlayerId;
        if (rankText != null) {
            attachChild(rankText);
        }
        if (this.leftIcon != null) {
            attachChild(this.leftIcon);
        }
        if (this.detailText != null) {
            attachChild(this.detailText);
        }
        if (this.labelText != null) {
            attachChild(this.labelText);
        }
        if (this.rightIcon != null) {
            attachChild(this.rightIcon);
        }
        if (this.statusText != null) {
            attachChild(this.statusText);
        }
        if (!showStatus) {
            if (this.statusText != null) {
                this.statusText.setVisible(false);
            }
        } else if (this.statusText != null) {
            this.statusText.setVisible(true);
        }
    }

    /**
     * statusText must already be set through setup, or this throws. The text is "5" followed by
     * the per-hour string, centred on x 355. With mWidth at 60, x is 325.
     */
    public final void showPerHour(boolean isUpdated) {
        if (isUpdated) {
            this.statusText.setText(new StringBuilder("5").append(Main.getInstance().getString(com.syrator.nabuza.R.string.per_hour)).toString());
            this.statusText.setPosition(355.0f - (this.statusText.mWidth / 2.0f), 10.0f);
            this.statusText.setVisible(true);
            return;
        }
        this.statusText.setVisible(false);
    }
}
