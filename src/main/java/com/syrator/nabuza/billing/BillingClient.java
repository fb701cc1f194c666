/*
 * Wraps the billing service's binder calls in a small state machine: startSetup must succeed
 * before any query or consume, and beginAsync/endAsync allow only one operation at a time. Query
 * and consume each run on their own thread, capture the service reference first, and post the
 * result back. The posted result clears the busy mark before the listener is called. Purchases
 * finish through handleActivityResult, which must be given the activity result, and dispose
 * unbinds the service and silences every later callback.
 */
package com.syrator.nabuza.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Talks to the Play billing service (in-app billing version 3, item type "inapp"): binds it, checks support, lists
 * owned items, consumes them and reads the purchase screen's result. One async operation runs at a time; listeners
 * are called on the main thread (the inventory listener through the caller's Handler).
 * The public key is taken but no signature is checked: the key Main passes is a placeholder, so the purchase is
 * proven by consuming it at the service and by the game server's check.
 */
public final class BillingClient {
    /**
     * Indexed by response code: 0 gives "OK", 3 "Billing unavailable" and 7 "Item already owned".
     * getResponseText handles codes outside 0..8 separately.
     */
    private static final String[] RESPONSE_TEXTS = { "OK", "User canceled", "Service unavailable", "Billing unavailable",
            "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned" };

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);

        /** The same call under the name GemShopScene uses. */
        default void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // Lets a listener implement only onIabPurchaseFinished while callers use either name;
            // handleActivityResult calls onIabPurchaseFinished directly.
            onIabPurchaseFinished(result, purchase);
        }
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** Thrown when the client is disposed, not set up, or busy with another async operation. */
    public static final class BillingException extends Exception {
        BillingException(String message) {
            super(message);
        }
    }

    public final Context context;
    public IInAppBillingService service;
    /**
     * Checked only after in-app billing reports 0 during setup; otherwise it stays false.
     */
    public boolean subscriptionsSupported = false;
    /** Set by whoever launches the purchase screen; handleActivityResult answers only this request code. */
    public int requestCode = 0;
    public PurchaseListener purchaseListener = null;
    public String purchaseItemType = null;
    /**
     * Bound to the context's main looper. Consume results are posted here, while query results go
     * to the caller's handler.
     */
    private final Handler mainHandler;
    private ServiceConnection connection = null;
    private boolean setupDone = false;
    private boolean disposed = false;
    private boolean debug = false;
    /**
     * Name of the running async operation, or null when idle.
     */
    private String asyncOp = null;

    public BillingClient(Context context, String base64PublicKey) {
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    private void log(String message) {
        if (debug) Log.d("BillingClient", message);
    }

    /** Binds the billing service; once connected, checks that "inapp" billing v3 is supported and calls the listener. */
    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the setup listener is
                // then never called.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    // A null service interface is treated as response 3, which RESPONSE_TEXTS
                    // names "Billing unavailable".
                    final int response = service == null ? 3 : service.isBillingSupported(3, context.getPackageName(), "inapp");
                    if (response == 0) {
                        subscriptionsSupported = service.isBillingSupported(3, context.getPackageName(), "subs") == 0;
                        // setupDone becomes true only on response 0, so after any other outcome
                        // checkReady keeps throwing.
                        setupDone = true;
                    }
                    result = new BillingResult(response, response == 0 ? "Setup successful" : "In-app billing not available");
                } catch (RemoteException e) {
                    // -1001 and the other negative codes are local ones, which getResponseText
                    // reports as "Local error".
                    result = new BillingResult(-1001, "Remote exception during setup");
                }
                log("Setup finished: " + result);
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // If binding fails, the listener is called at once on the caller's thread with response 3;
        // otherwise it is called later from onServiceConnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device"));
        }
    }

    public void checkAlive() throws BillingException {
        if (disposed) throw new BillingException("Billing client was disposed");
    }

    /**
     * Throws unless setup finished with response 0 and dispose has not run since.
     */
    public void checkReady(String op) throws BillingException {
        if (!setupDone) throw new BillingException("Billing is not set up, can't " + op);
    }

    public void beginAsync(String op) throws BillingException {
        // A call during another operation throws and leaves the running operation's name in place.
        if (asyncOp != null) throw new BillingException("Can't " + op + " while " + asyncOp + " is running");
        asyncOp = op;
    }

    /**
     * Also called by handleActivityResult, so the purchase screen's result frees the slot held for
     * it.
     */
    public void endAsync() {
        asyncOp = null;
    }

    /** Reads the owned "inapp" items on a background thread and hands them to the listener through handler. */
    public void queryInventoryAsync(final QueryInventoryListener listener, final Handler handler) throws BillingException {
        // The disposed, setup and busy checks all run before the busy mark is set, so a failed
        // check leaves no operation marked.
        checkAlive();
        checkReady("queryInventory");
        beginAsync("queryInventory");
        // Captured before the thread starts, so a dispose that clears service in the meantime does
        // not change the reference this thread uses.
        final IInAppBillingService s = service;
        final String pkg = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(0, "Inventory read");
                try {
                    final Bundle owned = s.getPurchases(3, pkg, "inapp", null);
                    final int response = getResponseCode(owned);
                    if (response != 0) {
                        result = new BillingResult(response, "Error reading owned items");
                    } else {
                        for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                            final Purchase purchase = new Purchase(json);
                            // Keyed by SKU, so two entries with the same SKU keep only the last
                            // one.
                            inventory.purchases.put(purchase.sku, purchase);
                        }
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(-1001, "Remote exception while reading owned items");
                } catch (JSONException e) {
                    // -1002 marks purchase JSON that the Purchase constructor rejected. Items
                    // parsed before that entry stay in the inventory handed to the listener.
                    result = new BillingResult(-1002, "Bad purchase data in owned items");
                }
                final BillingResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The busy mark is cleared before the listener runs, so the listener may
                        // start the next operation. After dispose the mark is still cleared, but
                        // no callback is made.
                        endAsync();
                        if (!disposed) listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes the purchase by its token on a background thread, then calls the listener on the main thread. */
    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws BillingException {
        checkAlive();
        checkReady("consume");
        beginAsync("consume");
        final IInAppBillingService s = service;
        final String pkg = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // Consumption goes by the purchase token, and response 0 means the service
                    // consumed it.
                    final int response = s.consumePurchase(3, pkg, purchase.token);
                    result = new BillingResult(response, response == 0 ? "Consumed " + purchase.sku : "Error consuming " + purchase.sku);
                } catch (RemoteException e) {
                    result = new BillingResult(-1001, "Remote exception while consuming " + purchase.sku);
                }
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same order as the query: free the slot, then call back unless disposed.
                        endAsync();
                        if (!disposed) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the result of the purchase screen launched with requestCode and calls purchaseListener: with the purchase
     * on success, with a failure and no purchase otherwise. Returns false for another request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, or a disposed client, returns false without touching the busy
        // mark, so the caller can route the result elsewhere.
        if (requestCode != this.requestCode || disposed) return false;
        endAsync();
        BillingResult result;
        Purchase purchase = null;
        // Missing data counts as response 6 ("Error"). RESULT_OK with null data therefore falls
        // into the failure branch, and the extras below are never read from null.
        final int response = data == null ? 6 : getResponseCode(data.getExtras());
        // A cancel always reports -1005, whatever the response code.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(-1005, "Purchase canceled");
        } else if (resultCode != Activity.RESULT_OK || response != 0) {
            // With RESULT_OK and RESPONSE_CODE 7, the result is 7, "Item already owned". A result
            // code other than OK or canceled, with code 0, reports -1006.
            result = new BillingResult(response != 0 ? response : -1006, "Purchase failed");
        } else if (data.getStringExtra("INAPP_PURCHASE_DATA") == null || data.getStringExtra("INAPP_DATA_SIGNATURE") == null) {
            result = new BillingResult(-1008, "Purchase data or signature missing");
        } else {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
                result = new BillingResult(0, "Purchase successful");
            } catch (JSONException e) {
                result = new BillingResult(-1002, "Bad purchase data");
            }
        }
        log("Purchase result: " + result);
        // On every failure the listener gets a null purchase. With no listener set, the result is
        // only logged, and only when debug logging is on.
        if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void dispose() throws BillingException {
        // A second dispose throws, because disposed is already true.
        checkAlive();
        disposed = true;
        setupDone = false;
        // Unbinds only if startSetup created a connection. After this, query and consume calls
        // fail in checkAlive.
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /** RESPONSE_CODE of a service answer (an Integer or a Long); an answer without one means OK. */
    public static int getResponseCode(Bundle bundle) {
        // A null bundle and a missing key both read as 0 ("OK"). For example, a Long 7 becomes 7,
        // and a String value gives 6.
        final Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) return 0;
        if (code instanceof Number) return ((Number) code).intValue();
        return 6;
    }

    public static String getResponseText(int response) {
        if (response >= 0 && response < RESPONSE_TEXTS.length) return RESPONSE_TEXTS[response];
        // For example, -1005 gives "Local error" and 9 gives "Unknown response".
        return response < 0 ? "Local error" : "Unknown response";
    }
}
