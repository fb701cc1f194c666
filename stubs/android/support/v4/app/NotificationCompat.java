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
		public PendingIntent d;
		/** Holds the defaults the built notification gets. */
		public Notification F = new Notification();
		private final Notification.Builder builder;

		public Builder(Context context) {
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

		/** setSmallIcon */
		public Builder a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** setContentTitle */
		public Builder a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** setContentText */
		public Builder b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** setTicker */
		public Builder c(CharSequence ticker) {
			builder.setTicker(ticker);
			return this;
		}

		/** build */
		public Notification a() {
			builder.setContentIntent(d).setDefaults(F.defaults);
			return builder.build();
		}
	}
}
