package com.draravio.wifitethering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service (v3), which this host lacks. It holds a
 * catalogue of in-app products and sells nothing: the buyer cancels every purchase of a product
 * not owned, and the purchases it reports carry no signature, so the app's purchase check stays
 * in force. Only a test's own call to own() marks a product owned.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_ALREADY_OWNED = 7;

    private final Application m_application;
    private final Map<String, String> m_prices;
    private final Set<String> m_owned = new HashSet<>();

    /** @param prices the catalogue: product id to its price, as the store shows it */
    public PlayBillingStandIn(final Application application, final Map<String, String> prices) {
        m_application = application;
        m_prices = prices;
    }

    /** Binds this service to the intent that Checkout binds. */
    public void install() {
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(m_application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "InAppBillingService"), this);
    }

    public void own(final String sku) {
        m_owned.add(sku);
    }

    /**
     * The buyer leaves the purchase screen without paying; the answer reaches the activity that
     * opened it, as Play's screen answers.
     */
    public void cancelPurchaseScreen(final MainActivity activity, final int requestCode) {
        activity.onActivityResult(requestCode, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        final ArrayList<String> details = new ArrayList<>();
        for (final String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (m_prices.containsKey(sku)) {
                details.add(json("productId", sku, "type", type, "price", m_prices.get(sku),
                        "title", sku, "description", ""));
            }
        }
        final Bundle bundle = answer(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        if (m_owned.contains(sku)) {
            return answer(ITEM_ALREADY_OWNED);
        }
        if (!m_prices.containsKey(sku)) {
            return answer(ITEM_UNAVAILABLE);
        }
        // The buy PendingIntent wraps a bare intent that carries only the sku, while Play's opens
        // its own purchase screen.
        final Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        final Bundle bundle = answer(OK);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(m_application, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        final ArrayList<String> skus = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        // continuationToken is ignored, and every owned product comes back in one page with no
        // INAPP_CONTINUATION_TOKEN, whereas Play can page its results.
        for (final String sku : m_owned) {
            skus.add(sku);
            data.add(json("productId", sku, "packageName", packageName, "purchaseTime", "0",
                    "purchaseState", "0", "purchaseToken", "token." + sku));
            // Each signature is empty, unlike Play, which signs every purchase's data.
            signatures.add("");
        }
        final Bundle bundle = answer(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /**
     * Consuming and every extra-params call answer BILLING_UNAVAILABLE here, whereas Play carries
     * these requests out.
     */
    @Override public int consumePurchase(int a, String p, String t) { return BILLING_UNAVAILABLE; }
    @Override public int stub(int a, String p, String t) { return BILLING_UNAVAILABLE; }
    @Override public Bundle getBuyIntentToReplaceSkus(int a, String p, List<String> o, String s, String t, String d) { return answer(BILLING_UNAVAILABLE); }
    @Override public Bundle getBuyIntentExtraParams(int a, String p, String s, String t, String d, Bundle e) { return answer(BILLING_UNAVAILABLE); }
    @Override public Bundle getPurchaseHistory(int a, String p, String t, String c, Bundle e) { return answer(BILLING_UNAVAILABLE); }
    @Override public int isBillingSupportedExtraParams(int a, String p, String t, Bundle e) { return BILLING_UNAVAILABLE; }
    @Override public Bundle getSubscriptionManagementIntent(int a, String p, String s, String t, Bundle e) { return answer(BILLING_UNAVAILABLE); }
    @Override public Bundle getPurchasesExtraParams(int a, String p, String t, String c, Bundle e) { return answer(BILLING_UNAVAILABLE); }
    @Override public Bundle consumePurchaseExtraParams(int a, String p, String t, Bundle e) { return answer(BILLING_UNAVAILABLE); }
    @Override public Bundle getSkuDetailsExtraParams(int a, String p, String t, Bundle s, Bundle e) { return answer(BILLING_UNAVAILABLE); }
    @Override public Bundle acknowledgePurchaseExtraParams(int a, String p, String t, Bundle e) { return answer(BILLING_UNAVAILABLE); }

    private static Bundle answer(final int responseCode) {
        final Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    private static String json(final String... keysAndValues) {
        final JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
