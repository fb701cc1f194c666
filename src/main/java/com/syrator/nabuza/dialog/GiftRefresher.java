/*
 * Detaches the dialog's cancel and OK buttons; run on the update thread after a gift succeeds.
 */
package com.syrator.nabuza.dialog;


final class GiftRefresher implements Runnable{
    final ConfirmScene scene;
    
    GiftRefresher(ConfirmScene c) {
        scene = c;
    }

    @Override
    public final void run() {
        scene.detachChild(scene.cancelButton);
        scene.detachChild(scene.okButton);                    
    }}
