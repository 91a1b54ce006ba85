package com.draravio.wifitethering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void freshInstallShowsTheInstalledDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Installed", shadowOf(dialog).getTitle());
        assertEquals("The app is installed. From now on a tap on its icon turns the Wi-Fi hotspot on or off. "
                + "Please allow it to modify system settings on the next screen.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
