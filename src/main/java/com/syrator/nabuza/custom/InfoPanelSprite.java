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
    private int state = 0;

    public InfoPanelSprite(ITiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(0.0f, 0.0f, pTextureRegion, pVertexBufferObjectManager);
    }

    /**
     * Every non-null part is passed to b in a fixed order, and null parts are skipped. showStatus
     * sets statusText's b flag and is ignored when statusText is null.
     */
    public final void setup(Text pText, AnimatedSprite leftSprite, Text detailTxt, Text labelTxt, AnimatedSprite rightSprite, Text statusTxt, boolean showStatus, String pKey, int panelState) {
        this.leftIcon = leftSprite;
        this.detailText = detailTxt;
        this.labelText = labelTxt;
        this.rightIcon = rightSprite;
        this.statusText = statusTxt;
        this.key = pKey;
        this.state = panelState;
        if (pText != null) {
            b(pText);
        }
        if (this.leftIcon != null) {
            b(this.leftIcon);
        }
        if (this.detailText != null) {
            b(this.detailText);
        }
        if (this.labelText != null) {
            b(this.labelText);
        }
        if (this.rightIcon != null) {
            b(this.rightIcon);
        }
        if (this.statusText != null) {
            b(this.statusText);
        }
        if (!showStatus) {
            if (this.statusText != null) {
                this.statusText.b(false);
            }
        } else if (this.statusText != null) {
            this.statusText.b(true);
        }
    }

    /**
     * statusText must already be set through setup, or this throws. The text is "5" followed by
     * the per-hour string, centred on x 355. With L at 60, x is 325.
     */
    public final void showPerHour(boolean isUpdated) {
        if (isUpdated) {
            this.statusText.a(new StringBuilder("5").append(Main.getInstance().getString(com.syrator.nabuza.R.string.per_hour)).toString());
            this.statusText.a(355.0f - (this.statusText.L / 2.0f), 10.0f);
            this.statusText.b(true);
            return;
        }
        this.statusText.b(false);
    }
}
