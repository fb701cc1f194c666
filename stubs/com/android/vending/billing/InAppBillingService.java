// Stand-in for the Play Store's billing service: a Service whose binder answers unpaid (billing supported, no sku details, no owned item, a buy intent whose activity buys nothing); only addOwnedPurchase, called by a test, makes an item owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {

	/** sku -> {purchase JSON, signature}, for "inapp" items. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	/** For tests only: records an owned purchase; its JSON carries the purchaseToken that consumePurchase takes. */
	public static synchronized void addOwnedPurchase(String sku, String purchaseJson, String signature) {
		owned.put(sku, new String[] { purchaseJson, signature });
	}

	public static synchronized void clearOwnedPurchases() {
		owned.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return 0;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				Bundle result = response(0);
				result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
				return result;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle result = response(0);
				Intent buy = new Intent(InAppBillingService.this, BuyActivity.class);
				result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy, PendingIntent.FLAG_IMMUTABLE));
				return result;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> skus = new ArrayList<String>();
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				synchronized (InAppBillingService.class) {
					if ("inapp".equals(type)) {
						for (Map.Entry<String, String[]> e : owned.entrySet()) {
							skus.add(e.getKey());
							data.add(e.getValue()[0]);
							signatures.add(e.getValue()[1]);
						}
					}
				}
				Bundle result = response(0);
				result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
				result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				result.putString("INAPP_CONTINUATION_TOKEN", null);
				return result;
			}

			/** 0 when the owned purchase with this token is removed, 8 (item not owned) otherwise. */
			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (InAppBillingService.class) {
					for (Iterator<String[]> it = owned.values().iterator(); it.hasNext();) {
						try {
							if (new JSONObject(it.next()[0]).optString("purchaseToken").equals(purchaseToken)) {
								it.remove();
								return 0;
							}
						} catch (JSONException e) {
						}
					}
				}
				return 8;
			}
		};
	}

	private static Bundle response(int code) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", code);
		return result;
	}
}
