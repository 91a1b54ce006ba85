/*
 * Runs the hotspot toggle once per activity instance. onStart either shows one dialog (info,
 * translate, first-install, write-settings permission, shortcut offer or rating prompt) or turns
 * the hotspot on or off and then finishes. All lasting state sits in one private SharedPreferences
 * file: setup flags, a toggle counter, the Wi-Fi state from the previous run and a donation flag.
 * onCreate starts the Checkout billing library, registers the purchase listener and loads the
 * three donation products. The donate dialog then reads those products, and purchaseItem starts a
 * purchase whose result comes back through onActivityResult.
 */
package com.draravio.wifitethering;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class MainActivity extends Activity {

    /**
     * Every load/save pair below reads or writes this one private preferences file.
     */
    private static final String PREFS_FILE = "prefFile18";
    /**
     * onStart shows the rating prompt when the counter equals this value. "Done" stores one more,
     * and later toggles only raise the counter further, so the prompt never matches again.
     */
    private static final int RATE_COUNTER = 21;

    /**
     * Set in onCreate; each accessor checks it for null and falls back to a default of false, 0 or
     * a marker string.
     */
    private SharedPreferences m_settings;
    private WifiManager       m_wifi;

    /**
     * Makes onStart's logic run once per instance, so coming back from the settings screen or a
     * purchase screen does not toggle again.
     */
    private boolean           m_isFirstTime = true;
    private Resources         m_resources;

    //Billing Stuff
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    /**
     * Product ids loaded as "inapp" SKUs in onCreate; showDonateDialog needs exactly three of them
     * to be loaded.
     */
    private static final String DONATION_SMALL = "wifi.1.euro";
    private static final String DONATION_MEDIUM = "wifi.2.euro";
    private static final String DONATION_BIG = "wifi.5.euro";
    /**
     * Null until the inventory callback finds billing supported.
     */
    private List<Sku> m_skuList;
    private ActivityCheckout m_Checkout;
    /**
     * Stays false until the asynchronous inventory load reports support.
     */
    private boolean m_canPurchase = false;


    @Override
    public void onDestroy(){
        // Pairs with m_Checkout.start() in onCreate.
        m_Checkout.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // The billing library reads purchase results from here, so the purchase listener in
        // onCreate depends on this forwarding.
        m_Checkout.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        m_settings = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        m_resources = getResources();
        // Uses the application context, so the manager does not hold a reference to this activity.
        m_wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Create Checkout
        Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Nonnull
            @Override
            public String getPublicKey() {
                return LICENSE_KEY;
            }
        });
        // Checkout must be started before the purchase flow and the inventory below are created
        // from it.
        m_Checkout = Checkout.forActivity(this, billing);
        m_Checkout.start();

        // Registered once; purchaseItem passes getPurchaseFlow(), so every purchase reports to
        // this listener.
        m_Checkout.createPurchaseFlow(new EmptyRequestListener<Purchase>() {
            @Override
            public void onSuccess(@Nonnull Purchase purchase) {
                super.onSuccess(purchase);
                // On Android O and later the shortcut dialog finishes the activity itself; on
                // older versions the activity finishes here.
                saveHasDonated(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showAddShortcutDialog();
                } else {
                    finish();
                }
            }

            @Override
            public void onError(int response, @Nonnull Exception e) {
                super.onError(response, e);
                // 7: item already owned
                if (response == 7) {
                    showToast(m_resources.getString(R.string.error_already_owned), Toast.LENGTH_LONG);
                } else {
                    // Any other code is shown after the error text, separated by a colon.
                    showToast(m_resources.getString(R.string.error) + ": " + response, Toast.LENGTH_LONG);
                }
                finish();
            }
        });

       // Loading is asynchronous, so m_canPurchase and m_skuList stay unset until onLoaded runs; a
       // donate dialog opened earlier reports billing as unavailable.
       final Inventory inventory = m_Checkout.makeInventory();
       inventory.load(Inventory.Request.create()
                       .loadAllPurchases()
                       .loadSkus("inapp", Arrays.asList(DONATION_SMALL,
                                                        DONATION_MEDIUM,
                                                        DONATION_BIG)),
                      new Inventory.Callback() {
           @Override
           public void onLoaded(@Nonnull Inventory.Products products) {
               final Inventory.Product product = products.get("inapp");
               m_canPurchase = product.supported;
               if(m_canPurchase) {
                   m_skuList = product.getSkus();
                   final List<Purchase> list = products.get("inapp").getPurchases();
                   // Any owned purchase of these products sets the donation flag, even if the
                   // preferences did not record it.
                   if(list.size() > 0){
                       saveHasDonated(true);
                   }
               }
           }
       });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if(m_isFirstTime) {
            m_isFirstTime = false;
            // Read before any branch; only the toggle path stores this value plus one.
            final int AppCounter = loadAppCounter();
            if (getIntent().hasExtra("wifi")) {
                // Removing the extra matters because the shortcut methods reuse getIntent() as the
                // shortcut's intent, and a shortcut built from it would otherwise reopen this
                // dialog.
                getIntent().removeExtra("wifi");
                showInfoDialog();
                return;
            }
            if (getIntent().hasExtra("translate")) {
                getIntent().removeExtra("translate");
                showTranslateDialog();
                return;
            }
            // Sets the flag on the first run; nothing else in this method depends on it.
            if(!loadIsInitLogged()){
                saveIsInitLogged(true);
            }
            // Checks run in this order: install dialog, write-settings permission (M+), one-time
            // shortcut offer for donors (O+), rating prompt when the counter equals RATE_COUNTER
            // and the user has not donated, and otherwise the toggle.
            if(!loadIsAppInitialized()){
                showInstalledDialog();
                return;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                showWriteSettingsDialog();
                // Finishes right after opening the permission screen, so no toggle happens on this
                // launch.
                finish();
                return;
            } else if (!loadIsAddShortcutInitialized() && loadHasDonated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showAddShortcutDialog();
                return;
            } else if (loadAppCounter() == RATE_COUNTER && !loadHasDonated()) {
                showInfoDialog();
                return;
            } else {
                // oldWifiState is the Wi-Fi state stored by the previous run; the current state is
                // stored at once so the next run can read it.
                final boolean oldWifiState = loadWifiState();
                final boolean newWifiState = m_wifi.isWifiEnabled();
                saveWifiState(newWifiState);
                // Both hidden methods are found by name among the runtime class's declared
                // methods.
                final Method[] methods = m_wifi.getClass().getDeclaredMethods();
                boolean isHotspotEnabled = false;
                for (final Method method : methods) {
                    if (method.getName().equals("isWifiApEnabled")) {
                        try {
                            // If the call fails, the hotspot is treated as off.
                            isHotspotEnabled = (Boolean) method.invoke(m_wifi);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                for (final Method method : methods) {
                    if (method.getName().equals("setWifiApEnabled")) {
                        // Example: hotspot off and Wi-Fi on means Wi-Fi goes off and the hotspot
                        // on, with true stored. On the next run the hotspot is on and the stored
                        // state is true, so the hotspot goes off and Wi-Fi comes back on. In every
                        // other case the hotspot is simply flipped.
                        if(!isHotspotEnabled && newWifiState) {
                            enableWifi(false);
                            enableHotspot(true, method);
                        } else if (isHotspotEnabled && oldWifiState){
                            enableHotspot(false, method);
                            enableWifi(true);
                        } else {
                            enableHotspot(!isHotspotEnabled, method);
                        }
                        // The counter rises only when setWifiApEnabled was found; without it
                        // nothing is toggled and the activity just finishes.
                        saveAppCounter(AppCounter +1);
                        break;
                    }
                }
                finish();
            }
        }
    }

    /**
     * Waits until billing is ready before purchasing. The result goes to the listener set in
     * onCreate, which also finishes the activity.
     */
    private void purchaseItem(final Sku skuItem){
        m_Checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {
                requests.purchase("inapp", skuItem.id.code, null, m_Checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * Uses the application context and places the toast at the top centre.
     */
    private void showToast(final String text, final int duration){
        final Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * apply() writes in the background. When preferences are not loaded yet, the value is silently
     * dropped.
     */
    public void saveIsAppInitialized(final boolean newIsAppInit){
        if(m_settings != null) {
            final SharedPreferences.Editor editor = m_settings.edit();
            editor.putBoolean("APP_INIT", newIsAppInit);
            editor.apply();
        }
    }

    /**
     * Returns false when the key is missing or preferences are not loaded yet.
     */
    public boolean loadIsAppInitialized(){
        boolean isAppInit = false;
        if(m_settings != null) isAppInit =  m_settings.getBoolean("APP_INIT", false);
        return isAppInit;
    }

    public void saveIsInitLogged(final boolean value){
        if(m_settings != null) {
            final SharedPreferences.Editor editor = m_settings.edit();
            editor.putBoolean("LOG_INIT", value);
            editor.apply();
        }
    }

    public boolean loadIsInitLogged(){
        boolean isInitLogged = false;
        if(m_settings != null) isInitLogged =  m_settings.getBoolean("LOG_INIT", false);
        return isInitLogged;
    }

    public void saveIsAddShortcutInitialized(final boolean newIsAddShortcutInit){
        if(m_settings != null) {
            final SharedPreferences.Editor editor = m_settings.edit();
            editor.putBoolean("SHORTCUT_INIT", newIsAddShortcutInit);
            editor.apply();
        }
    }

    /**
     * The first call looks up the network operator name and caches it. Error markers are cached
     * too, so a failed lookup is not retried. "ERROR_SETTINGS" is returned only when preferences
     * are not loaded yet.
     */
    public String loadCarrierName(){
        String carrierName = "ERROR_SETTINGS";
        if(m_settings != null) {
            carrierName =  m_settings.getString("LOG_CARRIER_NAME", null);
            if(carrierName == null) {
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (null == manager) {
                    carrierName = "ERROR_MANAGER";
                } else {
                    carrierName = manager.getNetworkOperatorName();
                    if (carrierName == null) {
                        carrierName = "ERROR_GET_OPERATOR";
                    }
                }
                final SharedPreferences.Editor editor = m_settings.edit();
                editor.putString("LOG_CARRIER_NAME", carrierName);
                editor.apply();
            }
        }
        return carrierName;
    }

    public boolean loadIsAddShortcutInitialized(){
        boolean isAddShortcutInit = false;
        if(m_settings != null) isAddShortcutInit =  m_settings.getBoolean("SHORTCUT_INIT", false);
        return isAddShortcutInit;
    }

    /**
     * Holds the number of toggles since the rating prompt was last answered; onStart shows the
     * prompt when it equals RATE_COUNTER.
     */
    public void saveAppCounter(final int newAppCounter){
        if(m_settings != null) {
            final SharedPreferences.Editor editor = m_settings.edit();
            editor.putInt("APP_COUNTER", newAppCounter);
            editor.apply();
        }
    }

    /**
     * Returns 0 when the key is missing, so a fresh install starts counting from zero.
     */
    public int loadAppCounter(){
        int returnValue = 0;
        if(m_settings != null) returnValue = m_settings.getInt("APP_COUNTER", 0);
        return returnValue;
    }

    /**
     * Stores the Wi-Fi state read at the start of a toggle; the next toggle compares against it to
     * decide whether to restore Wi-Fi.
     */
    public void saveWifiState(final boolean hasWifiBeenOnBeforeHotspot){
        if(m_settings != null) {
            final SharedPreferences.Editor editor = m_settings.edit();
            editor.putBoolean("WIFI_STATE", hasWifiBeenOnBeforeHotspot);
            editor.apply();
        }
    }

    /**
     * Defaults to false, so on the very first toggle Wi-Fi is never restored.
     */
    public boolean loadWifiState(){
        boolean hasWifiBeenOnBeforeHotspot = false;
        if(m_settings != null) hasWifiBeenOnBeforeHotspot =  m_settings.getBoolean("WIFI_STATE", false);
        return hasWifiBeenOnBeforeHotspot;
    }

    /**
     * Set by a successful purchase or by the inventory finding an owned donation; donors get the
     * status shortcut and skip the rating prompt.
     */
    public void saveHasDonated(final boolean hasDonated){
        if(m_settings != null) {
            final SharedPreferences.Editor editor = m_settings.edit();
            editor.putBoolean("HAS_DONATED", hasDonated);
            editor.apply();
        }
    }

    public boolean loadHasDonated(){
        boolean hasDonated = false;
        if(m_settings != null) hasDonated =  m_settings.getBoolean("HAS_DONATED", false);
        return hasDonated;
    }

    /**
     * Donors get their shortcut updated first. The toast appears before the request, whatever its
     * outcome. On Android O and later, MyOreoWifiManager is used and the reflected method is
     * ignored; below O, that method is called with a null first argument and the on/off flag.
     */
    private void enableHotspot(final boolean setHotspotEnabled, final Method method) {
        if(loadHasDonated()) {
            updateDynamicShortcut(setHotspotEnabled);
        }
        if (setHotspotEnabled) {
            showToast(m_resources.getString(R.string.hotspotEnabledNotification), Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Both callbacks are empty, so the start result is not acted on.
                final MyOnStartTetheringCallback callback = new MyOnStartTetheringCallback() {
                    @Override
                    public void onTetheringStarted() {

                    }

                    @Override
                    public void onTetheringFailed() {

                    }
                };
                final MyOreoWifiManager oreoWifiManager = new MyOreoWifiManager(getApplicationContext());
                oreoWifiManager.startTethering(callback, null);
            } else {
                try {
                    // Reflection errors are printed and ignored, leaving the hotspot unchanged.
                    method.invoke(m_wifi, null, true);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(m_resources.getString(R.string.hotspotDisabledNotification), Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final MyOreoWifiManager oreoWifiManager = new MyOreoWifiManager(getApplicationContext());
                oreoWifiManager.stopTethering();
            } else {
                try {
                    method.invoke(m_wifi, null, false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turning Wi-Fi on is posted 2000 ms later on this thread's looper, after the hotspot stop has
     * been requested; turning it off happens at once.
     */
    private void enableWifi(final boolean enableWifi){
        if(enableWifi){
            final Handler handler = new Handler();
            handler.postDelayed(() -> m_wifi.setWifiEnabled(true), 2000);
        } else {
            m_wifi.setWifiEnabled(false);
        }
    }

    /**
     * Asks the launcher to pin a shortcut, then makes it the only dynamic shortcut, using the same
     * id string that updateDynamicShortcut reuses. Nothing happens below O or when pinning is not
     * supported.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void addDynamicShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final ShortcutManager shortcutManager =
                    getApplicationContext().getSystemService(ShortcutManager.class);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                final ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(getApplicationContext(), m_resources.getString(R.string.dynamicShortcut))
                                .setIcon(Icon.createWithResource(getApplicationContext(), R.mipmap.ic_launcher))
                                .setShortLabel(m_resources.getString(R.string.app_name))
                                .setIntent(getIntent())
                                .build();
                shortcutManager.requestPinShortcut(pinShortcutInfo, null);

                // Update the list of dynamic shortcuts by adding the pinShortcutInfo to the list
                final List<ShortcutInfo> dynamicShortcuts = Collections.singletonList(pinShortcutInfo);

                // Push the latest dynamic shortcuts list
                shortcutManager.setDynamicShortcuts(dynamicShortcuts);
            }
        }
    }

    //Changes label and image of the dynamic shortcut
    public void updateDynamicShortcut(final boolean isHotspotEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final ShortcutManager shortcutManager =
                    getSystemService(ShortcutManager.class);
            // Uses the same pin-support check as addDynamicShortcut, so devices without pinning
            // get no dynamic shortcut at all.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                final ShortcutInfo pinShortcutInfo;
                // Hotspot on gives the enabled label with the green icon; off gives the disabled
                // label with the red icon.
                if (isHotspotEnabled) {
                    pinShortcutInfo =
                            new ShortcutInfo.Builder(this, m_resources.getString(R.string.dynamicShortcut))
                                    .setShortLabel(m_resources.getString(R.string.hotspotEnabledNotification))
                                    .setIcon(Icon.createWithResource(this, R.drawable.ic_launcher_green))
                                    .setIntent(getIntent())
                                    .build();
                } else {
                    pinShortcutInfo =
                            new ShortcutInfo.Builder(this, m_resources.getString(R.string.dynamicShortcut))
                                    .setShortLabel(m_resources.getString(R.string.hotspotDisabledNotification))
                                    .setIcon(Icon.createWithResource(this, R.drawable.ic_launcher_red))
                                    .setIntent(getIntent())
                                    .build();
                }

                // Update the list of dynamic shortcuts by adding the pinShortcutInfo to the list
                final List<ShortcutInfo> dynamicShortcuts = Collections.singletonList(pinShortcutInfo);
                // Push the latest dynamic shortcuts list
                shortcutManager.setDynamicShortcuts(dynamicShortcuts);
            }
        }
    }

    //Dialog Stuff
    public void showInstalledDialog(){
        // OK marks the app as set up, opens the permission screen on M+ if it is still missing,
        // then finishes. Cancelling only finishes, so the dialog comes back on the next launch.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(m_resources.getString(R.string.installedDialog_head))
                .setMessage(m_resources.getString(R.string.installedDialog_body))
                .setNeutralButton(m_resources.getString(R.string.ok), (dialog, id) -> {
                    saveIsAppInitialized(true);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            showWriteSettingsDialog();
                        }
                    }
                    finish();
                })
                .setOnCancelListener(dialog -> finish())
                .create()
                .show();
    }

    public void showWriteSettingsDialog(){
        // Does nothing below M; callers finish the activity themselves.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 200);
        }
    }

    public void showTranslateDialog(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_translate)
                .setTitle(m_resources.getString(R.string.translate_head))
                .setMessage(m_resources.getString(R.string.translate_body))
                .setNegativeButton(m_resources.getString(R.string.cancel), (dialog, id) -> finish())
                .setPositiveButton(m_resources.getString(R.string.send_email), (dialog, id) -> {
                    // ACTION_SEND with this MIME type offers the user's mail apps in a chooser; if
                    // no app can handle it, a toast is shown.
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{m_resources.getString(R.string.mandelbrot_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, m_resources.getString(R.string.email_translate_subject));
                    try {
                        startActivity(Intent.createChooser(intent, m_resources.getString(R.string.send_email)));
                    } catch (ActivityNotFoundException exception) {
                        showToast(m_resources.getString(R.string.no_email_client), Toast.LENGTH_LONG);
                    }
                    finish();
                })
                .setOnCancelListener(dialog -> finish())
                .create()
                .show();

    }

    /**
     * The Later, Sure and Cancel paths reset the counter to 0, so the prompt returns after 21 more
     * toggles.
     */
    public void showInfoDialog(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher_both)
                .setTitle(m_resources.getString(R.string.dialog_head))
                .setMessage(m_resources.getString(R.string.dialog_body))
                .setNegativeButton(m_resources.getString(R.string.done), (dialog, id) -> {
                    saveAppCounter(RATE_COUNTER +1);
                    finish();
                })
                .setNeutralButton(m_resources.getString(R.string.later), (dialog, id) -> {
                    saveAppCounter(0);
                    finish();
                })
                .setPositiveButton(m_resources.getString(R.string.smiley_sure), (dialog, id) -> {
                    saveAppCounter(0);
                    // Does not finish here; the next dialog finishes instead.
                    showChooseDialog();
                })
                .setOnCancelListener(dialog -> {
                    saveAppCounter(0);
                    finish();
                })
                .create()
                .show();
    }

    public void showChooseDialog(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher_both)
                .setTitle(m_resources.getString(R.string.selection_head))
                .setMessage(m_resources.getString(R.string.selection_body))
                .setNegativeButton(m_resources.getString(R.string.rate_app), (dialog, id) -> {
                    // Opens the store page URL from resources with ACTION_VIEW.
                    final Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                    launchBrowser.setData(Uri.parse(m_resources.getString(R.string.playStoreUrl)));
                    startActivity(launchBrowser);
                    finish();
                })
                .setNeutralButton(m_resources.getString(R.string.donate_app), (dialog, id) -> showDonateDialog())
                .setOnCancelListener(dialog -> {
                    saveAppCounter(0);
                    finish();
                })
                .create()
                .show();
    }

    public void showDonateDialog(){
        // Needs billing support and exactly three loaded products. The positive button buys the
        // first, the neutral the second and the negative the third. The purchase buttons do not
        // finish; the purchase listener in onCreate does.
        if(m_canPurchase && m_skuList.size() == 3) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher_both)
                    .setTitle(m_resources.getString(R.string.donate_dialog_head))
                    .setMessage(m_resources.getString(R.string.donate_dialog_body))
                    .setNegativeButton(m_skuList.get(2).price, (dialog, id) -> {
                        purchaseItem(m_skuList.get(2));
                    })
                    .setNeutralButton(m_skuList.get(1).price, (dialog, id) -> {
                        purchaseItem(m_skuList.get(1));
                    })
                    .setPositiveButton(m_skuList.get(0).price, (dialog, id) -> {
                        purchaseItem(m_skuList.get(0));
                    })
                    .setOnCancelListener(dialog -> finish())
                    .create()
                    .show();
        } else {
            // A missing list or the wrong number of products means billing is not available yet;
            // any other failure means it is not supported.
            if(m_skuList == null || m_skuList.size() != 3) {
                showToast(m_resources.getString(R.string.billing_currently_not_available), Toast.LENGTH_LONG);
            } else {
                showToast(m_resources.getString(R.string.billing_not_supported), Toast.LENGTH_LONG);
            }
            finish();
        }
    }

    public void showAddShortcutDialog(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher_both)
                .setTitle(m_resources.getString(R.string.addShortcut_dialog_head))
                .setMessage(m_resources.getString(R.string.addShortcut_dialog_body))
                .setNeutralButton(m_resources.getString(R.string.addShortcut_button), (dialog, id) -> {
                    // Setting the flag stops onStart from offering again. Cancelling leaves it
                    // unset, so donors on O+ see the offer on their next launch.
                    saveIsAddShortcutInitialized(true);
                    addDynamicShortcut();
                    finish();
                })
                .setOnCancelListener(dialog -> finish())
                .create()
                .show();
    }

}
