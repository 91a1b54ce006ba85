/*
 * Callback passed to MyOreoWifiManager.startTethering, reporting whether tethering started or
 * failed.
 */
package com.draravio.wifitethering;

public abstract class MyOnStartTetheringCallback {
    public abstract void onTetheringStarted();

    public abstract void onTetheringFailed();
}
