/*
 * Reads device and network properties: locale, time zone, build fields, telephony and settings
 * identifiers, and connection state. Methods that need a permission check it through
 * PackageManager first and return null when it is not granted. Those methods and getAndroidId
 * catch any exception and return null, while the two TelephonyManager operator getters let
 * exceptions propagate.
 */
package com.wellevik.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtils {

    private static final String CONNECTED = "CONNECTED";
    private static final String NOT_CONNECTED = "NOT_CONNECTED";

    private static final String TAG = DeviceUtils.class.getSimpleName();

    private DeviceUtils() {}

    /**
     * Locale.toString form, e.g. en_US for English in the US.
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted or the TelephonyManager call fails; the
     * missing permission is thrown and caught locally, so both cases end in the same null.
     */
    public static String getImei(Context context) {

        PackageManager packageManager = context.getPackageManager();

        int permissionStatus = packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE,
                context.getPackageName());
        String imei = null;

        try {
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                throw new Exception("No [android.permission.READ_PHONE_STATE] is granted.");
            }
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            // ignore exception
        }

        return imei;
    }

    public static String getWifiStatus(Context context) {
        return networkConnection(context, "WIFI");
    }

    public static String getMobileNetworkStatus(Context context) {
        return networkConnection(context, "MOBILE");
    }

    /**
     * Returns CONNECTED when any network whose type name equals the given type, ignoring case, is
     * connected, and NOT_CONNECTED when none is. It returns null when ACCESS_NETWORK_STATE is not
     * granted or a call throws. Example: with Wi-Fi up and mobile down, getWifiStatus gives
     * CONNECTED and getMobileNetworkStatus gives NOT_CONNECTED.
     */
    private static String networkConnection(Context context, String typeOfConnection) {

        PackageManager packageManager = context.getPackageManager();

        int permissionStatus = packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                context.getPackageName());

        try {
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                throw new Exception("No [android.permission.ACCESS_NETWORK_STATE] is granted.");
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo netInfo : netInfoArray) {
                if (netInfo.getTypeName().equalsIgnoreCase(typeOfConnection)) {
                    if (netInfo.isConnected()) {
                        return CONNECTED;
                    }
                }
            }
            return NOT_CONNECTED;
        } catch (Exception e) {
            // ignore exception
        }

        return null;
    }

    public static String getAndroidId(Context context) {

        String androidId = null;

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // ignore exception
        }

        return androidId;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    public static String getAndroidVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Numeric API level, e.g. 16 for Android 4.1, while getAndroidVersionRelease gives the
     * user-visible version string.
     */
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }
}
