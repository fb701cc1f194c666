// Stand-in for the GCM client's GCMRegistrar: the registration id is kept in prefs; register only asks for one by a REGISTER intent to com.google.android.gsf (no network).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
		}
	}

	/** getRegistrationId: "" when there is none. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String[] senderIds) {
		context.startService(new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf")
				.putExtra("sender", TextUtils.join(",", senderIds)));
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}
}
