// Stand-in for the support library's NotificationCompat: its Builder hands on to android.app.Notification.Builder (on API 26+ in a "default" channel it creates when missing).
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

	public static class Builder {

		private static final String CHANNEL_ID = "default";

		/** contentIntent */
		public PendingIntent mContentIntent;
		/** Holds the defaults the built notification gets. */
		public Notification mNotification = new Notification();
		private final Notification.Builder builder;

		public Builder(Context context) {
			// Unlike the support library's Builder, which never creates a notification channel
			// itself, this stub creates a "default" channel on API 26 and later and builds every
			// notification in it.
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (nm.getNotificationChannel(CHANNEL_ID) == null) {
					nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT));
				}
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence ticker) {
			builder.setTicker(ticker);
			return this;
		}

		public Notification build() {
			builder.setContentIntent(mContentIntent).setDefaults(mNotification.defaults);
			return builder.build();
		}
	}
}
