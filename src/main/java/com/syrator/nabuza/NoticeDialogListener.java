/*
 * Closes the notice dialog, then chooses the next step from the day stored under "TODAY" and
 * GameUtils flags.
 */
package com.syrator.nabuza;

import android.content.DialogInterface;

final class NoticeDialogListener implements DialogInterface.OnClickListener {

	final NoticeDialog dialog;
	NoticeDialogListener(NoticeDialog noticeDialog) {
		this.dialog = noticeDialog;
	}
	
	@Override
	public final void onClick(final DialogInterface dialogInterface, final int whichButton) {
		dialogInterface.dismiss();
		// A stored value longer than three characters is reset to "0" before it is parsed.
		if(GameUtils.getPref("TODAY").length() > 3)
		{
			GameUtils.putStringPref("TODAY", "0");
		}
		// If more than two days apart, InfoDialog opens only when lastEvent has a link. Otherwise
		// the casts require the scene to be a FriendRankScene, and at most one of its two methods
		// runs.
		if (Math.abs(Integer.valueOf(GameUtils.todayDay()).intValue() - Integer.valueOf(GameUtils.getPref("TODAY")).intValue()) > 2) {

			if(GameUtils.lastEvent.linkUrl!=null)
				InfoDialog.show(this.dialog.scene);
		}
		else
		{
			if(GameUtils.highscoreUnchecked)
			{
				((FriendRankScene)this.dialog.scene).startConfirm();
			}else if(GameUtils.goldMallInquiryPending)
			{
				((FriendRankScene)this.dialog.scene).startFriendFetch();
			}
		}
	
	}
}
