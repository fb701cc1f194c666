/*
 * Detaches the dialog's cancel and OK buttons; run on the update thread after a congratulation
 * succeeds.
 */
package com.syrator.nabuza.dialog;


final class CongratulationsRefresher implements Runnable{
    final ConfirmScene scene;
    
    CongratulationsRefresher(ConfirmScene c) {
        scene = c;
    }

    @Override
    public final void run() {
        scene.detachChild(scene.cancelButton);
        scene.detachChild(scene.okButton);                    
    }}
