/*
 * Robolectric tests of MainActivity, built on the AppStart helpers. Each test seeds the preference
 * file, may install the hotspot device or billing services, launches the activity with an icon or
 * shortcut intent, and then checks dialogs, toasts, started intents, device state and preferences.
 * Every launch, button press and cancel ends with settle(), so billing answers posted to the main
 * looper arrive before the asserts run. A test that skips installDevice runs on Robolectric's own
 * Wi-Fi and connectivity services.
 */
package com.draravio.wifitethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int POSITIVE = AlertDialog.BUTTON_POSITIVE;
    private static final int NEUTRAL = AlertDialog.BUTTON_NEUTRAL;
    private static final int NEGATIVE = AlertDialog.BUTTON_NEGATIVE;

    private final Application m_app = RuntimeEnvironment.getApplication();
    /**
     * The tests seed this file and read it back, so it must be the one MainActivity reads. The
     * keys in use are APP_INIT, HAS_DONATED, SHORTCUT_INIT, APP_COUNTER, WIFI_STATE and
     * LOG_CARRIER_NAME.
     */
    private final SharedPreferences m_prefs = m_app.getSharedPreferences("prefFile18", Context.MODE_PRIVATE);
    /**
     * Stays null unless installDevice ran, so only tests that call it may read the hotspot state.
     */
    private HotspotDeviceStandIn m_device;

    // Helpers

    private void installDevice() {
        m_device = new HotspotDeviceStandIn(m_app);
        m_device.install();
    }

    private PlayBillingStandIn installBilling() {
        final PlayBillingStandIn billing = new PlayBillingStandIn(m_app, AppStart.donationCatalogue());
        billing.install();
        return billing;
    }

    /**
     * Only Integer and Boolean values are handled: any other type reaches the Boolean cast and
     * throws ClassCastException. commit() writes before it returns, so the next launch already
     * sees the value.
     */
    private void store(final String key, final Object value) {
        if (value instanceof Integer) {
            m_prefs.edit().putInt(key, (Integer) value).commit();
        } else {
            m_prefs.edit().putBoolean(key, (Boolean) value).commit();
        }
    }

    /** Set up: first-run dialog answered; donors have seen the shortcut offer. */
    private void setUp(final boolean donor) {
        store("APP_INIT", true);
        store("HAS_DONATED", donor);
        store("SHORTCUT_INIT", donor);
    }

    /**
     * Sets the write-settings app-op for this app's own uid and package. MODE_ERRORED makes the
     * activity treat the permission as missing. With no mode set, the permission counts as
     * granted, which freshInstallShowsTheInstalledDialog relies on.
     */
    private void setWriteSettings(final int appOpsMode) {
        shadowOf(m_app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), m_app.getPackageName(), appOpsMode);
    }

    private MainActivity launch(final String how) {
        // setup() drives the activity through create, start and resume before settle() lets
        // pending work answer.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppStart.launcherIntent(how)).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        AppStart.idleCheckout();
    }

    private static AlertDialog dialog() {
        return AppStart.shownDialog();
    }

    private static String title() {
        // Gives null when no dialog is showing, so a test can assert that no dialog appeared.
        return dialog() == null ? null : shadowOf(dialog()).getTitle().toString();
    }

    /**
     * Throws NullPointerException when no dialog is showing or the dialog has no button of that
     * kind.
     */
    private static void press(final int which) {
        dialog().getButton(which).performClick();
        settle();
    }

    private static void cancel() {
        dialog().cancel();
        settle();
    }

    /**
     * Each call takes the next started intent off the queue, so a second call returns the one
     * after it, or null.
     */
    private Intent started() {
        return shadowOf(m_app).getNextStartedActivity();
    }

    private boolean wifiEnabled() {
        return m_app.getSystemService(WifiManager.class).isWifiEnabled();
    }

    private ShortcutManager shortcuts() {
        return m_app.getSystemService(ShortcutManager.class);
    }

    // Job 1: toggle the hotspot

    @Test
    public void toggleTurnsWifiOffAndStartsTheHotspot() {
        installDevice();
        setUp(false);
        final MainActivity activity = launch("icon");
        assertFalse(wifiEnabled());
        assertTrue(m_device.isHotspotEnabled());
        // Robolectric's Wi-Fi starts enabled, so this launch takes the Wi-Fi-on branch. WIFI_STATE
        // records true, and APP_COUNTER goes from 0 to 1.
        assertEquals("Hotspot enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, m_prefs.getInt("APP_COUNTER", 0));
        assertTrue(m_prefs.getBoolean("WIFI_STATE", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toggleBranchesFollowTheWifiStateOfThePreviousToggle() {
        installDevice();
        setUp(false);
        // Trace: with Wi-Fi off, launch 1 turns the hotspot on and launch 2 turns it off. Then,
        // with Wi-Fi on, launch 3 turns the hotspot on and launch 4 turns it off and brings Wi-Fi
        // back.
        m_app.getSystemService(WifiManager.class).setWifiEnabled(false);
        launch("icon");
        assertTrue("Wi-Fi off: the hotspot flips on", m_device.isHotspotEnabled());
        launch("icon");
        // Advancing the clock 3 s gives any delayed Wi-Fi restore time to run, so the next assert
        // proves that none was scheduled on this branch.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse("Wi-Fi was off: the hotspot flips off", m_device.isHotspotEnabled());
        assertFalse("and Wi-Fi stays off", wifiEnabled());

        m_app.getSystemService(WifiManager.class).setWifiEnabled(true);
        launch("icon");
        assertTrue(m_device.isHotspotEnabled());
        launch("icon");
        assertFalse("Wi-Fi was on: the hotspot stops", m_device.isHotspotEnabled());
        assertEquals("Hotspot disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(wifiEnabled());
        // The restore is delayed, so Wi-Fi is still off right after launch 4 and is on only after
        // the clock moves.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("and Wi-Fi is back 2 s later", wifiEnabled());
        // Four launches toggled, so the counter went from 0 to 4, one per toggle.
        assertEquals(4, m_prefs.getInt("APP_COUNTER", 0));
    }

    @Test
    public void withoutSetWifiApEnabledNothingIsToggled() {
        setUp(false);
        final MainActivity activity = launch("icon");
        assertTrue(wifiEnabled());
        // No toast and a counter still at 0 show that the counter only moves when a toggle
        // happens. The activity still finishes.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, m_prefs.getInt("APP_COUNTER", 0));
        assertTrue(activity.isFinishing());
    }

    // Job 2: first-run welcome

    @Test
    public void freshInstallShowsTheInstalledDialog() {
        final MainActivity activity = launch("icon");
        assertEquals("Installed", title());
        assertEquals("The app is installed. From now on a tap on its icon turns the Wi-Fi hotspot on or off. "
                + "Please allow it to modify system settings on the next screen.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // NEUTRAL is the button that accepts; only that press writes APP_INIT.
        press(NEUTRAL);
        assertTrue(m_prefs.getBoolean("APP_INIT", false));
        assertNull("permission granted: no settings screen", started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedDialogOpensTheSettingsWithoutPermissionAndCancelSavesNothing() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        MainActivity activity = launch("icon");
        // Cancelling leaves APP_INIT unset, so the next launch shows the same dialog again.
        cancel();
        assertFalse(m_prefs.contains("APP_INIT"));
        assertTrue(activity.isFinishing());

        activity = launch("icon");
        press(NEUTRAL);
        assertTrue(m_prefs.getBoolean("APP_INIT", false));
        // With the permission missing, accepting both records APP_INIT and opens the
        // write-settings screen.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().getAction());
        assertTrue(activity.isFinishing());
    }

    // Job 3: write-settings permission

    @Test
    public void setUpWithoutPermissionOpensTheWriteSettingsScreen() {
        setUp(false);
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        final MainActivity activity = launch("icon");
        final Intent intent = started();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The data URI names the app's own package, so the settings screen opens on this app.
        assertEquals("package:com.draravio.wifitethering", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onStartChecksFirstInstallThenPermissionThenShortcutOfferThenRatingPrompt() {
        // Every check is pending at the start. Each launch shows only the first check not yet met,
        // and the test then meets it before the next launch.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        store("HAS_DONATED", true);
        store("APP_COUNTER", 21);
        launch("icon");
        assertEquals("Installed", title());
        cancel();

        store("APP_INIT", true);
        launch("icon");
        // With APP_INIT set but the permission missing, there is no dialog; the settings screen
        // opens instead.
        assertNull(dialog());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().getAction());

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        launch("icon");
        // The permission is granted now, and a donor with no SHORTCUT_INIT gets the shortcut
        // offer.
        assertEquals("Home-screen shortcut", title());
        cancel();

        store("SHORTCUT_INIT", true);
        launch("icon");
        assertNull("no rating prompt for a donor", dialog());
        store("HAS_DONATED", false);
        // The counter is stored again so it is exactly 21 at this launch, whatever the earlier
        // launches did to it.
        store("APP_COUNTER", 21);
        launch("icon");
        assertEquals("Enjoying the app?", title());
    }

    // Job 4: rate/donate prompt

    @Test
    public void promptAt21AndItsButtonsSetTheCounter() {
        setUp(false);
        // A 0 in buttons stands for cancelling the dialog. Trace from 21: NEGATIVE gives 22, while
        // NEUTRAL, cancel and POSITIVE each give 0.
        final int[] buttons = {NEGATIVE, NEUTRAL, 0, POSITIVE};
        final int[] counters = {22, 0, 0, 0};
        for (int i = 0; i < buttons.length; i++) {
            store("APP_COUNTER", 21);
            launch("icon");
            assertEquals("Enjoying the app?", title());
            if (buttons[i] == 0) {
                cancel();
            } else {
                press(buttons[i]);
            }
            // The default of -1 makes a missing key fail the assert instead of passing as 0.
            assertEquals(counters[i], m_prefs.getInt("APP_COUNTER", -1));
        }
        // After the loop, the last press was POSITIVE, so the dialog it opened is still on screen.
        assertEquals("Sure opens the choice", "Thank you!", title());
    }

    // Job 5: rate the app

    @Test
    public void rateOpensThePlayStorePage() {
        // The "info" shortcut opens the prompt; POSITIVE leads to the choice dialog, where
        // NEGATIVE rates the app.
        final MainActivity activity = launch("info");
        press(POSITIVE);
        press(NEGATIVE);
        final Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.draravio.wifitethering", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    // Job 6: donate

    @Test
    public void donateShowsThePricesAndAPurchaseAnswersThroughOnActivityResult() {
        final PlayBillingStandIn billing = installBilling();
        final MainActivity activity = launch("info");
        press(POSITIVE);
        press(NEUTRAL);
        // The price buttons follow donationCatalogue's order: POSITIVE shows wifi.1.euro, NEUTRAL
        // wifi.2.euro and NEGATIVE wifi.5.euro.
        assertEquals("1.00 EUR", dialog().getButton(POSITIVE).getText().toString());
        assertEquals("2.00 EUR", dialog().getButton(NEUTRAL).getText().toString());
        assertEquals("5.00 EUR", dialog().getButton(NEGATIVE).getText().toString());
        press(NEGATIVE);
        final ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        // The PendingIntent from getBuyIntent started an intent that carries the chosen product id
        // as "sku".
        assertEquals("wifi.5.euro", started().getStringExtra("sku"));
        billing.cancelPurchaseScreen(activity, screen.requestCode);
        settle();
        // The cancelled purchase answers with RESPONSE_CODE 1, and the activity shows that code in
        // its error toast.
        assertEquals("Error: 1", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void donateWithoutInventoryOrForAnOwnedItem() {
        // No billing service is bound in this half, so pressing donate shows no price dialog, only
        // a toast.
        MainActivity activity = launch("info");
        press(POSITIVE);
        press(NEUTRAL);
        assertNull(dialog());
        assertEquals("Billing is currently not available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // In the second half, wifi.2.euro is owned, so the NEUTRAL price button gets
        // ITEM_ALREADY_OWNED back.
        installBilling().own("wifi.2.euro");
        activity = launch("info");
        press(POSITIVE);
        press(NEUTRAL);
        press(NEUTRAL);
        assertEquals("You already own this item", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // Job 7: become a donor, behind the purchase signature check

    @Test
    public void unsignedPurchasesMakeNoDonor() {
        installBilling().own("wifi.1.euro");
        final MainActivity activity = launch("info");
        // The owned product comes back with an empty signature when purchases load, so it does not
        // make a donor.
        assertFalse("owned but unsigned at load", m_prefs.getBoolean("HAS_DONATED", false));
        press(POSITIVE);
        press(NEUTRAL);
        press(NEGATIVE);
        final int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // A successful result is delivered directly: RESPONSE_CODE 0 with valid purchase data but
        // an empty signature, so the check fails.
        activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"wifi.5.euro\",\"purchaseTime\":0,\"purchaseState\":0}")
                .putExtra("INAPP_DATA_SIGNATURE", ""));
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(m_prefs.getBoolean("HAS_DONATED", false));
        // After the failed check, no dialog follows.
        assertNull(dialog());
    }

    // Job 8: translation offer

    @Test
    public void translateSendsAnEmailThroughAChooser() {
        final MainActivity activity = launch("translate");
        assertEquals("Help translate", title());
        press(POSITIVE);
        final Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent under EXTRA_INTENT, so the send details are read from
        // there.
        final Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals("developer@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Translation of WiFi Tethering", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void translateWithoutAnEmailAppShowsAToastAndCancelFinishes() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves. The activity answers that with this toast.
        shadowOf(m_app).checkActivities(true);
        launch("translate");
        press(POSITIVE);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());

        final MainActivity activity = launch("translate");
        cancel();
        // Cancelling the translate dialog starts nothing and still finishes the activity.
        assertNull(started());
        assertTrue(activity.isFinishing());
    }

    // Job 9: home-screen shortcut offer

    @Test
    public void shortcutOfferButtonPinsTheShortcutAndCancelKeepsTheOffer() {
        setUp(true);
        // A donor with SHORTCUT_INIT false is what makes the shortcut offer appear.
        store("SHORTCUT_INIT", false);
        MainActivity activity = launch("icon");
        cancel();
        assertFalse(m_prefs.getBoolean("SHORTCUT_INIT", false));
        assertTrue(activity.isFinishing());

        activity = launch("icon");
        assertEquals("Home-screen shortcut", title());
        press(NEUTRAL);
        assertTrue(m_prefs.getBoolean("SHORTCUT_INIT", false));
        // get(0) throws if nothing was pinned, so this line also proves that the pin happened.
        final ShortcutInfo shortcut = shortcuts().getPinnedShortcuts().get(0);
        assertEquals("WiFi Tethering", shortcut.getShortLabel());
        assertTrue("and set as the dynamic shortcut", shortcut.isDynamic());
        assertTrue(activity.isFinishing());
    }

    // Job 10: the donor's shortcut follows the hotspot

    @Test
    public void donorShortcutShowsTheRequestedHotspotState() {
        installDevice();
        setUp(true);
        // Launch 1 turns the hotspot on, so the shortcut shows the enabled label and the green
        // icon. Launch 2 turns it off, giving the disabled label and the red icon.
        launch("icon");
        ShortcutInfo shortcut = shortcuts().getDynamicShortcuts().get(0);
        assertEquals("Hotspot enabled", shortcut.getShortLabel());
        assertEquals(R.drawable.ic_launcher_green, shortcut.getIcon().getResId());
        launch("icon");
        shortcut = shortcuts().getDynamicShortcuts().get(0);
        assertEquals("Hotspot disabled", shortcut.getShortLabel());
        assertEquals(R.drawable.ic_launcher_red, shortcut.getIcon().getResId());
    }

    // Job 11: operator name

    @Test
    public void operatorNameIsLookedUpOnceAndCached() {
        shadowOf(m_app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Operator A");
        final MainActivity activity = launch("translate");
        assertEquals("Operator A", activity.loadCarrierName());
        // Changing the operator after the first lookup proves that the cached preference value
        // wins over the telephony service.
        shadowOf(m_app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Operator B");
        assertEquals("Operator A", activity.loadCarrierName());
        assertEquals("Operator A", m_prefs.getString("LOG_CARRIER_NAME", null));
    }
}
