/*
 * Shows a notice alert built from a TagList. Each tag's text is joined with blank lines, and the
 * HTML is reduced to plain text. The dialog cannot be cancelled. Its close button is handled by
 * NoticeDialogListener, which reads back the stored scene. Constructing the object shows the
 * dialog at once.
 */
package com.syrator.nabuza;

import android.app.AlertDialog;
import android.text.Html;

import com.syrator.nabuza.data.Tag;
import com.syrator.nabuza.data.TagList;

import java.util.Iterator;

import org.andengine.entity.scene.Scene;

public final class NoticeDialog {

	static NoticeDialog instance;

	Scene scene;
	TagList data;
	NoticeDialog(Scene scene, TagList data) {
		this.showNotice(scene, data);
	}

	final void showNotice(final Scene scene, TagList data) {
		this.data = data;
		this.scene = scene;
		// Android dialogs must be built and shown on the UI thread, whichever thread calls this.
		Main.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Main.getInstance());

				dialog.setTitle(Main.getInstance().getString(R.string.notice));
				dialog.setCancelable(false);

				StringBuilder sb = new StringBuilder();
				Tag t;
				Iterator<Tag> iter = NoticeDialog.this.data.tags.iterator();
				while(iter.hasNext())
				{
					t = iter.next();
					sb.append(t.text+"\n\n");
				}
				
				
				
				// toString() on the parsed Spanned keeps only the text, so links and styling are
				// dropped.
				dialog.setMessage(Html.fromHtml(sb.toString()).toString())
				.setNeutralButton(Main.getInstance().getString(R.string.close), new NoticeDialogListener(NoticeDialog.this))		
				.show();
			}
		});
	}
}
