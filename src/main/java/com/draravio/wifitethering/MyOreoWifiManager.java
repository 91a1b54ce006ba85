/*
 * Switches Wi-Fi tethering through the platform ConnectivityManager. The constructor fetches the
 * connectivity service once and keeps it for later calls. startTethering starts Wi-Fi tethering
 * and turns the caller's MyOnStartTetheringCallback into the platform callback type, while
 * stopTethering stops that same tethering type.
 */
package com.draravio.wifitethering;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * Switches Wi-Fi tethering on API 26+ through ConnectivityManager's hidden tethering calls, which
 * replace WifiManager.setWifiApEnabled there.
 */
public class MyOreoWifiManager {

    private final ConnectivityManager m_connectivity;

    public MyOreoWifiManager(final Context context) {
        m_connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Relays the started and failed answers to the given callback on the given handler's thread.
     */
    public void startTethering(final MyOnStartTetheringCallback callback, final Handler handler) {
        // The false argument asks for no provisioning UI, and each call builds a new relaying
        // callback that holds no state of its own.
        m_connectivity.startTethering(ConnectivityManager.TETHERING_WIFI, false,
                new ConnectivityManager.OnStartTetheringCallback() {
                    @Override
                    public void onTetheringStarted() {
                        callback.onTetheringStarted();
                    }

                    @Override
                    public void onTetheringFailed() {
                        callback.onTetheringFailed();
                    }
                }, handler);
    }

    public void stopTethering() {
        m_connectivity.stopTethering(ConnectivityManager.TETHERING_WIFI);
    }
}
