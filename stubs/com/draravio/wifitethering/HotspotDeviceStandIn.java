package com.draravio.wifitethering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

/**
 * Stand-in for a phone whose Wi-Fi hotspot can be switched, which this host lacks: its Wi-Fi
 * manager declares isWifiApEnabled and setWifiApEnabled, and its connectivity manager starts and
 * stops Wi-Fi tethering; both switch the same hotspot. Wi-Fi on and off stays Robolectric's.
 */
public class HotspotDeviceStandIn {

    private final Application m_application;
    private boolean m_hotspotEnabled;

    public HotspotDeviceStandIn(final Application application) {
        m_application = application;
    }

    /** Makes these the application's "wifi" and "connectivity" system services. */
    public void install() {
        shadowOf(m_application).setSystemService(Context.WIFI_SERVICE, new Wifi());
        shadowOf(m_application).setSystemService(Context.CONNECTIVITY_SERVICE, new Connectivity());
    }

    public boolean isHotspotEnabled() {
        return m_hotspotEnabled;
    }

    public class Wifi extends WifiManager {
        Wifi() {
            super(m_application, service(IWifiManager.class), Looper.getMainLooper());
        }

        @Override
        public boolean isWifiApEnabled() {
            return m_hotspotEnabled;
        }

        public boolean setWifiApEnabled(final WifiConfiguration configuration, final boolean enabled) {
            m_hotspotEnabled = enabled;
            return true;
        }
    }

    public class Connectivity extends ConnectivityManager {
        Connectivity() {
            super(m_application, service(IConnectivityManager.class));
        }

        @Override
        public void startTethering(final int type, final boolean showProvisioningUi,
                                   final OnStartTetheringCallback callback, final Handler handler) {
            // Any type starts the hotspot and onTetheringStarted is always posted, unlike the
            // platform, which can report failure through onTetheringFailed.
            m_hotspotEnabled = true;
            (handler == null ? new Handler(Looper.getMainLooper()) : handler).post(callback::onTetheringStarted);
        }

        @Override
        public void stopTethering(final int type) {
            // Any type switches off the one shared hotspot.
            m_hotspotEnabled = false;
        }
    }

    /** A platform service that answers every call with its type's default value. */
    private static <T> T service(final Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null));
    }
}
