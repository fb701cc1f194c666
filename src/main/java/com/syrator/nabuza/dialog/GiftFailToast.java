/*
 * Shows the gift_fail string as a long Toast on Main; SendGiftTask posts it when the gift request
 * does not return OK.
 */
package com.syrator.nabuza.dialog;

import android.widget.Toast;

import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;

final class GiftFailToast implements Runnable{
    final ConfirmScene.SendGiftTask task;
    
    GiftFailToast(ConfirmScene.SendGiftTask t) {
        this.task = t;
    }

    @Override
    public final void run() {
        Toast.makeText(Main.getInstance(), 
                Main.getInstance().getString(R.string.gift_fail), 
                Toast.LENGTH_LONG).show();
    }}
