package com.syrator.nabuza.dialog;

import org.andengine.entity.IEntity;

/**
 * Posted after a successful gift; refresh() attaches both buttons again.
 */
final class GiftRefresher implements Runnable{
    final ConfirmScene scene;
    
    GiftRefresher(ConfirmScene c) {
        scene = c;
    }

    @Override
    public final void run() {
        scene.detachChild((IEntity)scene.cancelButton);
        scene.detachChild((IEntity)scene.okButton);                    
    }}
