package com.draravio.wifitethering;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app as Android does, under Robolectric, on the hotspot and Play billing
 * stand-ins, and performs the actions of the system property "actions" (separated by ";") in one
 * run: "icon", "info" or "translate" launch MainActivity from the app icon or a launcher shortcut,
 * "cancel" cancels the dialog on screen, and anything else presses the dialog button of that label.
 * After each action it prints what a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final Application m_application = RuntimeEnvironment.getApplication();
    private final HotspotDeviceStandIn m_device = new HotspotDeviceStandIn(m_application);
    private PlayBillingStandIn m_billing;
    private ActivityController<MainActivity> m_controller;
    private ShadowActivity.IntentSenderRequest m_purchaseScreen;

    @Test
    public void start() {
        m_billing = new PlayBillingStandIn(m_application, donationCatalogue());
        m_billing.install();
        m_device.install();
        for (final String action : System.getProperty("actions", "icon").split(";")) {
            System.out.println("> " + action);
            perform(action.trim());
            settle();
            show();
        }
    }

    /** The store's catalogue: the app's three donation products and their prices. */
    static Map<String, String> donationCatalogue() {
        final Map<String, String> catalogue = new LinkedHashMap<>();
        catalogue.put("wifi.1.euro", "1.00 EUR");
        catalogue.put("wifi.2.euro", "2.00 EUR");
        catalogue.put("wifi.5.euro", "5.00 EUR");
        return catalogue;
    }

    static Intent launcherIntent(final String action) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (action.equals("icon")) {
            return intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // The static shortcuts of res/xml/shortcuts.xml.
        return intent.setAction(Intent.ACTION_VIEW).putExtra(action.equals("info") ? "wifi" : "translate", action);
    }

    private void perform(final String action) {
        final AlertDialog dialog = shownDialog();
        if (Arrays.asList("icon", "info", "translate").contains(action)) {
            m_controller = Robolectric.buildActivity(MainActivity.class, launcherIntent(action)).setup();
        } else if (dialog == null) {
            System.out.println("no dialog on screen");
        } else if (action.equals("cancel")) {
            dialog.cancel();
        } else {
            for (final Button button : shownButtons(dialog)) {
                if (action.equals(button.getText().toString())) {
                    button.performClick();
                    return;
                }
            }
            System.out.println("no button \"" + action + "\"");
        }
    }

    /** Lets Checkout's background work answer on the main looper. */
    static void idleCheckout() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets Checkout's background work and the main looper finish, with 3 s of clock. */
    private void settle() {
        idleCheckout();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        final ShadowActivity.IntentSenderRequest request = shadowOf(m_controller.get()).getLastIntentSenderRequest();
        // Every new purchase screen is answered with a cancel, unlike Google Play, where the buyer
        // may also pay. settle() then calls itself so the work that cancel starts can finish.
        if (request != null && request != m_purchaseScreen) {
            m_purchaseScreen = request;
            System.out.println("purchase screen: the buyer cancels");
            m_billing.cancelPurchaseScreen(m_controller.get(), request.requestCode);
            settle();
        }
    }

    private void show() {
        final AlertDialog dialog = shownDialog();
        if (dialog == null) {
            System.out.println("dialog: none");
        } else {
            final StringBuilder buttons = new StringBuilder();
            for (final Button button : shownButtons(dialog)) {
                buttons.append(" [").append(button.getText()).append(']');
            }
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | "
                    + ((TextView) dialog.findViewById(android.R.id.message)).getText() + " |" + buttons);
        }
        System.out.println("toast: " + (ShadowToast.shownToastCount() == 0 ? "none" : ShadowToast.getTextOfLatestToast()));
        for (Intent started; (started = shadowOf(m_application).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + describe(started));
        }
        System.out.println("finished: " + m_controller.get().isFinishing());
        System.out.println("device: Wi-Fi " + (m_application.getSystemService(WifiManager.class).isWifiEnabled() ? "on" : "off")
                + ", hotspot " + (m_device.isHotspotEnabled() ? "on" : "off"));
        ShadowToast.reset();
        if (m_controller.get().isFinishing()) {
            m_controller.pause().stop().destroy();
        }
    }

    static AlertDialog shownDialog() {
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static List<Button> shownButtons(final AlertDialog dialog) {
        final List<Button> buttons = new ArrayList<>();
        for (final int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            final Button button = dialog.getButton(which);
            if (button != null && button.isShown()) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private static String describe(final Intent intent) {
        final StringBuilder text = new StringBuilder("action=" + intent.getAction() + " type=" + intent.getType()
                + " data=" + intent.getData());
        final Bundle extras = intent.getExtras();
        for (final String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            final Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                    : value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        return text.toString();
    }
}
