package com.wellevik.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Static lookups and component toggles on the PackageManager for the app that the given Context
 * belongs to. Most lookups log a NameNotFoundException and return null or an empty array; the two
 * version getters throw instead.
 */
public class PackageUtils {

    /**
     * This class logs through android.util.Log, with the simple class name as its tag.
     */
    private static final String TAG = PackageUtils.class.getSimpleName();

    /**
     * Private constructor.
     */
    private PackageUtils() {}

    /**
     * Retrieves a Boolean metadata for the given key.
     *
     * @param context must not be <code>null</code>.
     *
     * @param metaDataKey must not be <code>null</code>.
     *
     * @return Boolean meta-data value for the given key, or
     *         <code>null</code> if the meta-data Bundle is not available.
     */
    public static Boolean getBooleanMetadata(Context context, String metaDataKey) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (metaDataKey == null) {
            throw new NullPointerException("Argument [metaDataKey] cannot be NULL.");
        }

        // == Actual processing == //

        /** Fetched application's meta-data Bundle. */
        Bundle metaDataBundle = getMetaData(context);
        if (metaDataBundle == null) {
            return null; // Meta-data Bundle is not available
        }

        // Bundle.getBoolean returns false for a missing key or a non-boolean value. So null only
        // means there is no meta-data bundle, and an absent key reads as false.
        return metaDataBundle.getBoolean(metaDataKey);
    }

    /**
     * Retrieves a String metadata for the given key.
     *
     * @param context must not be <code>null</code>.
     *
     * @param metaDataKey must not be <code>null</code>.
     *
     * @return String meta-data value for the given key, or
     *         <code>null</code> if such does not exists.
     */
    public static String getStringMetadata(Context context, String metaDataKey) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (metaDataKey == null) {
            throw new NullPointerException("Argument [metaDataKey] cannot be NULL.");
        }

        // == Actual processing == //

        /** Fetched application's meta-data Bundle. */
        Bundle metaDataBundle = getMetaData(context);

        if (metaDataBundle == null) {
            return null; // Meta-data Bundle is not available
        }

        // getString returns null both for a missing key and for a value stored under another type,
        // such as a manifest value that was read as a number.
        return metaDataBundle.getString(metaDataKey);
    }

    /**
     * Fetches application's Bundle of Meta-data.
     *
     * @param context must not be <code>null</code>.
     *
     * @return application's meta-data Bundle, or
     *         <code>null</code> if such does not exist.
     */
    private static Bundle getMetaData(Context context) {

        /** For accessing application's meta-data. */
        PackageManager packageManager = context.getPackageManager();

        /** Fetched application's meta-data Bundle. */
        Bundle metaDataBundle = null;

        try {
            String packageName = context.getPackageName();
            ApplicationInfo ai = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data for the application.
            metaDataBundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Failed to fetch meta-data bundle.");
        }

        return metaDataBundle;
    }

    /**
     * Retrieves the package name for the given context.
     *
     * @param context which's getPackageName() would be used for fetching
     *        the package name.
     *
     * @return packageName of the app.
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Fetches application's version code.
     *
     * @param context must not be <code>null</code>.
     *
     * @return the version.code value defined in the manifest, if present.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0
            );
            // Failure throws instead of returning a default, so callers get either a real value or
            // an exception.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get package name: " + e.getMessage());
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Fetches application's version.
     *
     * @param context used to get the package name.
     *
     * @return App verion.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0
            );

            // versionName is null when the manifest sets none.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get package name: " + e.getMessage());
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * This method will get the full path for the app's launching activity
     * @param context the context to use
     * @return the full path for the app's launching activity
     */
    public static String getLaunchActivityFullName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());

        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);

        String fullActivityName = null;

        // The result stays null when nothing resolves for MAIN/LAUNCHER.
        if (resolveInfo != null) {
            // The activity's name is already fully qualified with its package.
            fullActivityName = resolveInfo.activityInfo.name;
        }

        return fullActivityName;
    }

    /**
     * Fetches application's launch intent.
     *
     * @param context must not be <code>null</code>.
     *
     * @return app's launching Intent.
     */
    public static Intent getLaunchIntent(Context context) {
        String packageName = getAppPackageName(context);
        // Null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Fetches the launching activity's info.
     *
     * @param context must not be <code>null</code>.
     *
     * @return ActivityInfo for the launching activity.
     */
    public static ActivityInfo getLaunchActivityInfo(Context context) {

        /** ActivityInfo to be returned. */
        ActivityInfo activityInfo = null;

        // Get PackageManager for querying the installed app.
        PackageManager pkgManager = context.getPackageManager();

        // Gets launching Intent of the current app
        String packageName = getAppPackageName(context);
        Intent launchIntent = pkgManager.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return null;
        }

        // Get activity info list
        List<ResolveInfo> activityList = pkgManager.queryIntentActivities(launchIntent, 0);

        // An empty list means no launcher activity resolved, and the result is null.
        if (activityList.isEmpty()) {
            // Something's wrong!
            return null;
        }

        // Keeps the first entry that belongs to this package; if none does, activityInfo stays
        // null.
        for (ResolveInfo activity : activityList) {
            if (activity.activityInfo.packageName.equals(packageName)) {
                activityInfo = activity.activityInfo;
                break;
            }
        }

        return activityInfo;
    }

    /**
     * Fetches launching activity's canonical name string.
     *
     * @return launching activity's name.
     */
    public static String getLaunchActivityName(Context context) {

        /** ActivityInfo for the launching activity. */
        ActivityInfo activityInfo = getLaunchActivityInfo(context);

        if (activityInfo == null) {
            // Something's wrong!
            return null;
        }

        // This is the class name as resolved by PackageManager, not a simple name.
        return activityInfo.name;
    }

    public static String getLaunchActivitySimpleName(Context context) {

        /** ActivityInfo for the launching activity. */
        ActivityInfo activityInfo = getLaunchActivityInfo(context);

        if (activityInfo == null) {
            // Something's wrong!
            return null;
        }

        // The regex [.] matches a literal dot. A bare "." would match every character, the split
        // would return an empty array, and the index below would throw. For example,
        // "com.example.MainActivity" gives "MainActivity"; a name without dots is returned whole.
        String[] splitString = activityInfo.name.split("[.]");

        return splitString[splitString.length - 1];
    }

    /**
     * Checks for granted privilege.
     *
     * @param context must not be <code>null</code>.
     *
     * @param permissionString must not be <code>null</code>.
     *
     * @return <code>true</code> if permission was granted, otherwise
     *         <code>false</code>.
     */
    public static boolean hasPermissionGranted(Context context, String permissionString) {

        /** Permission check result. */
        int result = context.checkCallingOrSelfPermission(permissionString);

        // During an incoming IPC call this checks the calling process; otherwise it checks this
        // app itself.
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Fetches info for the given broadcast receiver.
     *
     * @param context associates with the receiver, must not be <code>null</code>.
     *
     * @param receiverCanonicalName canonical name of the receiver, must not be
     *        <code>null</code> or empty.
     *
     * @return ActivityInfo of the receiver, or <code>null</code> if such
     *         could not be fetched.
     */
    public static ActivityInfo getReceiverInfo(
            Context context, String receiverCanonicalName) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        // An empty name also throws NullPointerException, not IllegalArgumentException.
        if (TextUtils.isEmpty(receiverCanonicalName)) {
            throw new NullPointerException(
                    "Argument [receiverCanonicalName] cannot be NULL or empty.");
        }

        // == Actual processing == //

        /** For fetching the receiver's info. */
        PackageManager packageManager = context.getPackageManager();

        /** Identifies the receiver component. */
        ComponentName componentName =
                new ComponentName(context, receiverCanonicalName);

        /** ActivityInfo we're looking for. */
        ActivityInfo activityInfo;

        try {
            // GET_DISABLED_COMPONENTS keeps a disabled receiver findable. enableReceiver depends
            // on that to switch one back on. The class name is used as given, bound to the
            // context's package.
            activityInfo = packageManager.getReceiverInfo(
                    componentName, PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Could not get receiver info [" + receiverCanonicalName + "].");
            activityInfo = null;
        }

        return activityInfo;
    }

    /**
     * Fetches app's receivers array.
     *
     * @param context must not be <code>null</code>.
     *
     * @return ActivityInfo of app's receivers array, or an empty
     *         array if receivers were not defined.
     */
    public static ActivityInfo[] getReceivers(Context context) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }

        // == Actual processing == //

        /** For fetching info about the app's declared receivers. */
        PackageManager packageManager = context.getPackageManager();

        /** Name of the app's package. */
        String packageName = context.getPackageName();

        /** App's info of the given flag(s). */
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(
                    packageName, PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e(TAG, "Could not get receivers for package [" + packageName + "].");
            // Returning an empty array instead of null lets callers iterate without a null check.
            return new ActivityInfo[0];
        }

        /** Actual array of app's receivers' info. */
        ActivityInfo[] result = packageInfo.receivers;

        // receivers is null when the manifest declares no receivers.
        if (result == null) { // Add this just in case...
            result = new ActivityInfo[0];
        }

        return result;
    }

    /**
     * Fetches info for the given service.
     *
     * @param context must not be <code>null</code>.
     *
     * @param serviceCanonicalName canonical name of the service, must not
     *        be <code>null</code> or empty.
     *
     * @return ServiceInfo if the given service, or <code>null</code> if
     *         such could not be fetched.
     */
    public static ServiceInfo getServiceInfo(
            Context context, String serviceCanonicalName) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(serviceCanonicalName)) {
            throw new NullPointerException(
                    "Argument [serviceCanonicalName] cannot be NULL or empty.");
        }

        // == Actual processing == //

        /** For fetching the service's info. */
        PackageManager packageManager = context.getPackageManager();

        /** Name of the app's package. */
        String packageName = context.getPackageName();

        /** Identifies the service component. */
        ComponentName componentName =
                new ComponentName(packageName, serviceCanonicalName);

        /** ServiceInfo we're looking for. */
        ServiceInfo serviceInfo;

        try {
            // GET_META_DATA fills serviceInfo.metaData. GET_DISABLED_COMPONENTS keeps disabled
            // services findable, so enableService can turn them back on.
            serviceInfo = packageManager.getServiceInfo(
                    componentName, PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Could not get service info [" + serviceCanonicalName + "].");
            serviceInfo = null;
        }

        return serviceInfo;
    }

    /**
     * Fetches app's services array.
     *
     * @param context must not be <code>null</code>.
     *
     * @return ServiceInfo of app's services array, or an empty
     *         array if services were not defined.
     */
    public static ServiceInfo[] getServices(Context context) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }

        // == Actual processing == //

        /** For fetching info about the app's declared services. */
        PackageManager packageManager = context.getPackageManager();

        /** Name of the app's package. */
        String packageName = context.getPackageName();

        /** App's info of the given flag(s). */
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(
                    packageName, PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e(TAG, "Could not get services for package [" + packageName + "].");
            // Returns an empty array instead of null, as getReceivers does.
            return new ServiceInfo[0];
        }

        /** Actual array of app's services' info. */
        ServiceInfo[] result = packageInfo.services;

        // services is null when the manifest declares no services.
        if (result == null) { // Add this just in case...
            result = new ServiceInfo[0];
        }

        return result;
    }

    /**
     * Enables the given receiver.
     *
     * @param context must not be <code>null</code>.
     *
     * @param receiverCanonicalName canonical name of the receiver to be enabled.
     *        Must not be <code>null</code> or empty.
     *
     * @return <code>true</code> if the given receiver was enabled, otherwise
     *         <code>false</code>.
     */
    public static boolean enableReceiver(
            Context context, String receiverCanonicalName) {

        // Returns true only if the receiver reads back as enabled after the change.
        return setReceiverEnabledSetting(context, receiverCanonicalName, true);
    }

    /**
     * Disables the given receiver.
     *
     * @param context must not be <code>null</code>.
     *
     * @param receiverCanonicalName canonical name of the receiver to be disabled.
     *        Must not be <code>null</code> or empty.
     *
     * @return <code>true</code> if the given receiver was disabled, otherwise
     *         <code>false</code>.
     */
    public static boolean disableReceiver(
            Context context, String receiverCanonicalName) {

        // Returns true only if the receiver reads back as disabled after the change.
        return setReceiverEnabledSetting(context, receiverCanonicalName, false);
    }

    /**
     * Changes Component Enabled Setting of the given receiver.
     *
     * @param context it is to this context that the receiver must be available in.
     *        Must not be a <code>NULL</code> object.
     *
     * @param receiverCanonicalName valid canonical name of the receiver to be
     *        modified.
     *
     * @param enable <code>true</code> for enabling the receiver, otherwise
     *        <code>false</code>
     *
     * @return <code>true</code> if the operation succeeded, otherwise
     *         <code>false</code>.
     */
    private static boolean setReceiverEnabledSetting(
            Context context, String receiverCanonicalName, boolean enable) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(receiverCanonicalName)) {
            throw new NullPointerException(
                    "Argument [receiverCanonicalName] cannot be NULL or empty.");
        }

        // == Actual processing == //

        // Get an ActivityInfo of the specified receiver from the app's package info,
        ActivityInfo activityInfo =
                getReceiverInfo(context, receiverCanonicalName);

        // Looking the receiver up first means a name not declared in this package returns false
        // before any enabled state is written.
        if (activityInfo == null) {
            return false; // Specified receiver cannot be fetched...
        }

        // Now attempt to change the enabled setting of the receiver...

        /** Target Receiver's ComponentName object. */
        ComponentName componentName =
                new ComponentName(context, receiverCanonicalName);

        return setComponentEnabledSetting(context, componentName, enable);
    }

    /**
     * Enables the given service.
     *
     * @param context must not be <code>null</code>.
     *
     * @param serviceCanonicalName canonical name of the service to be enabled.
     *        Must not be <code>null</code> or empty.
     *
     * @return <code>true</code> if the given service was enabled, otherwise
     *         <code>false</code>.
     */
    public static boolean enableService(
            Context context, String serviceCanonicalName) {

        return setServiceEnabledSetting(context, serviceCanonicalName, true);
    }

    /**
     * Disables the given service.
     *
     * @param context must not be <code>null</code>.
     *
     * @param serviceCanonicalName canonical name of the service to be disabled.
     *        Must not be <code>null</code> or empty.
     *
     * @return <code>true</code> if the given service was disabled, otherwise
     *         <code>false</code>.
     */
    public static boolean disableService(
            Context context, String serviceCanonicalName) {

        return setServiceEnabledSetting(context, serviceCanonicalName, false);
    }

    /**
     * Changes Component Enabled Setting of the given service.
     *
     * @param context it is to this context that the service must be available in.
     *        Must not be a <code>NULL</code> object.
     *
     * @param serviceCanonicalName valid canonical name of the service to be
     *        modified.
     *
     * @param enable <code>true</code> for enabling the service, otherwise
     *        <code>false</code>
     *
     * @return <code>true</code> if the operation succeeded, otherwise
     *         <code>false</code>.
     */
    private static boolean setServiceEnabledSetting(
            Context context, String serviceCanonicalName, boolean enable) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(serviceCanonicalName)) {
            throw new NullPointerException(
                    "Argument [serviceCanonicalName] cannot be NULL or empty.");
        }

        // == Actual processing == //

        // Get an ServiceInfo of the specified service from the app's package info,
        ServiceInfo serviceInfo =
                getServiceInfo(context, serviceCanonicalName);

        // Same guard as for receivers: a service that is not declared returns false before
        // anything is changed.
        if (serviceInfo == null) {
            return false; // Specified service cannot be fetched...
        }

        // Now attempt to change the enabled setting of the service...

        /** Target Service's ComponentName object. */
        ComponentName componentName =
                new ComponentName(context, serviceCanonicalName);

        return setComponentEnabledSetting(context, componentName, enable);
    }

    /** Performs the actual operation of changing the Component's Enabled Settings. */
    private static boolean setComponentEnabledSetting(
            Context context, ComponentName componentName, boolean enable) {

        // Only an explicit ENABLED or DISABLED state is written, and the written state takes
        // precedence over the manifest's default. The manifest default is never restored here.
        // DONT_KILL_APP keeps the app's process running; without it, changing one of the app's own
        // components would kill the process.
        int enabledFlag = enable ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        /** For calling the setComponentEnabledSetting() method. */
        PackageManager packageManager = context.getPackageManager();

        /** Enable/Disable Flag. Must be one of:
         *
         (*) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
         (*) PackageManager.COMPONENT_ENABLED_STATE_DISABLED
         (*) PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
         (*) PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
         (*) PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
         */
        packageManager.setComponentEnabledSetting(
                componentName, enabledFlag, PackageManager.DONT_KILL_APP);

        /** Verify operation result. */
        int result = packageManager.getComponentEnabledSetting(componentName);

        // The stored state is read back, so the return value reflects what PackageManager kept
        // rather than what was requested.
        switch (result) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return enable;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
                return (!enable);
            // DEFAULT and the other disabled states count as failure, even when the manifest
            // default matches the request.
            default :
                return false;
        }
    }
}
