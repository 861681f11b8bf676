/*
 * Checks at runtime that the device and the app's manifest meet what the library's features need,
 * and throws PmaManifestError, or PmaGmsError when Play Services is missing, with a descriptive
 * message at the first requirement that fails. Each of the three validate entry points starts with
 * the OS version check; the GCM and location entry points then require Play Services, and the
 * permission and receiver checks follow. Permissions are looked up through PermissionUtils, and
 * receivers are compared against the static ReceiverDeclaration tables. A declaration names a
 * class and may also require an exported flag, a permission, actions and categories.
 * validateReceiver and validateService find the component through PackageUtils, scanning all
 * components for a subclass when that is allowed, then query the PackageManager for each action
 * and category.
 */
package com.wellevik.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaGmsError;
import com.wellevik.exceptions.PmaManifestError;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompatibilityUtils {

    private static final Tag TAG = Tag.GENERAL;

    /**
     * Request code passed to getErrorDialog; when the user leaves the resolution screen, the
     * activity's onActivityResult receives it as the requestCode.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Placeholder in a declared category that stands for the application's package name
    private static final String KEYWORD_PACKAGE_NAME			= "PACKAGE_NAME";

    /**
     * Android 4.1, API 16; validateOsVersion rejects any lower SDK_INT before any other check
     * runs.
     */
    private static final int MIN_SUPPORTED_OS_VERSION 			= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * Required by every feature and checked by validateWelleVikManifest.
     */
    private static final String[] PUSH_MY_APPS_PERMISSIONS 		= {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Checked in order by validateManifestLocationSupport; the first one missing from the manifest
     * stops the check, and its name appears in the message.
     */
    private static final String[] LOCATION_PERMISSIONS 			= {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };

    /**
     * The receiver may be this class or any subclass declared in the manifest, must be declared
     * with exported=false and must resolve each of the three actions; no permission or category is
     * required.
     */
    private static final ReceiverDeclaration[] GCM_RECEIVER_DECLARATIONS = {
            new ReceiverDeclaration("com.wellevik.push.PushBroadcastReceiver", true)
                    .setExported(false)
                    .addActions(
                            "com.wellevik.push.intent.RECEIVE",
                            "com.wellevik.push.intent.OPEN",
                            "com.wellevik.push.intent.CLOSE"
                    )
    };

    /**
     * Only the exact class is accepted and only the boot-completed action is checked; exported
     * stays null, so either value passes.
     */
    private static final ReceiverDeclaration[] LOCATION_RECEIVER_DECLARATIONS = {
            new ReceiverDeclaration("com.wellevik.BootUpBroadcastReceiver")
                    .addActions(Intent.ACTION_BOOT_COMPLETED)
    };

    private CompatibilityUtils() {}

    /**
     * Returns true only when Play Services reports SUCCESS; any other status, such as missing,
     * outdated or disabled, gives false. A null context throws before the query.
     */
    public static boolean hasPlayServices(Context context) {

        if (context == null)
            throw new NullPointerException("Argument [context] cannot be NULL.");

        int resultCode = GoogleApiAvailability.getInstance()
                                              .isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Shows the Play Services error dialog when the current status is one the user can fix, and
     * returns whether it was shown. SUCCESS is not a user-resolvable error, so an up-to-date
     * device gets false and no dialog, as does an error the user cannot fix; the outcome of a
     * shown dialog comes back through onActivityResult with PLAY_SERVICES_RESOLUTION_REQUEST.
     */
    public static boolean tryInstallGooglePlayServices(Activity activity) {

        if (activity == null)
            throw new NullPointerException("Argument [activity] cannot be NULL.");

        boolean dialogShown 	= false;
        int resultCode 			= GoogleApiAvailability.getInstance()
                                                       .isGooglePlayServicesAvailable(activity);

        boolean userResolvable      = GoogleApiAvailability.getInstance()
                                                           .isUserResolvableError(resultCode);

        if (userResolvable) {

            Dialog dialog = GoogleApiAvailability.getInstance()
                                                 .getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);

            dialog.show();

            dialogShown = true;
        }

        return dialogShown;
    }

    /**
     * Baseline check for every feature: OS version first, then each permission in
     * PUSH_MY_APPS_PERMISSIONS; it does not require Play Services or any receiver.
     */
    public static void validateWelleVikManifest(Context context) throws PmaManifestError {
        validateOsVersion();

        for (String permission : PUSH_MY_APPS_PERMISSIONS) {
            validateManifestPermission(context, permission);
        }
    }

    public static void validateManifestGcmSupport(Context context,
                                              boolean isGcmTokenUserProvided) throws PmaManifestError {

        validateOsVersion();

        // Play Services is checked before the receivers, so a device without it fails with
        // PmaGmsError even when the manifest is complete.
        if (!hasPlayServices(context)) {
            String msg = "Device does not have the minimum required Google Play Services library.";

            throw new PmaGmsError(msg);
        }

        // Entries are checked in turn; validateReceiver throws on the first mismatch, so later
        // entries are not reached.
        for (ReceiverDeclaration declaration : GCM_RECEIVER_DECLARATIONS)
            validateReceiver(context, declaration);
    }

    /**
     * Same order as the GCM check, with the location permissions checked between Play Services and
     * the receivers.
     */
    public static void validateManifestLocationSupport(Context context)
            throws PmaManifestError {

        validateOsVersion();

        if (!hasPlayServices(context)) {
            String msg = "Device does not have the minimum required Google Play Services library.";

            throw new PmaGmsError(msg);
        }

        for (String permission : LOCATION_PERMISSIONS) {
            validateManifestPermission(context, permission);
        }

        for (ReceiverDeclaration declaration : LOCATION_RECEIVER_DECLARATIONS)
            validateReceiver(context, declaration);
    }

    /**
     * Example: on API 15 the message ends with "(API 16) [Current=15]."; on API 16 or above it
     * returns without effect.
     */
    private static void validateOsVersion() throws PmaManifestError {

        if (Build.VERSION.SDK_INT < MIN_SUPPORTED_OS_VERSION) {

            String msg = "Device's Android version is less than the minimum required (API "
                            + MIN_SUPPORTED_OS_VERSION + ") "
                            + "[Current=" + Build.VERSION.SDK_INT + "].";

            throw new PmaManifestError(msg);
        }
    }

    /**
     * Turns a false result from PermissionUtils.hasManifestPermission into a PmaManifestError
     * naming the permission.
     */
    private static void validateManifestPermission(Context context, String permission)
                                                                    throws PmaManifestError {

        boolean hasManifestPermission = PermissionUtils.hasManifestPermission(context, permission);

        if (!hasManifestPermission) {

            String msg = "Application does not use permission [" + permission + "].";

            throw new PmaManifestError(msg);
        }
    }

    /**
     * Finds the service that matches the declaration, then checks exported, permission, actions
     * and categories in that order, throwing at the first mismatch. It mirrors validateReceiver
     * but works with ServiceInfo and queryIntentServices.
     */
    private static void validateService(Context context, ServiceDeclaration declaration)
                                                            throws PmaManifestError {

        String serviceName          = declaration.getFullClassName();
        ServiceInfo serviceInfo     = null;

        // Subclass mode loads the required class, then walks every declared service and takes the
        // first whose class is assignable to it; the exact class also counts, because
        // isAssignableFrom is true for a class against itself.
        if (declaration.isSubclassingAllowed()) {

            Class<?> requiredServiceClass = loadClass(serviceName);

            if (requiredServiceClass == null) {
                String msg = "Could not load class of service [" + serviceName + "].";

                throw new PmaManifestError(msg);
            }

            ServiceInfo[] services = PackageUtils.getServices(context);

            for (ServiceInfo checkServiceInfo : services) {
                Class<?> checkServiceClass = loadClass(checkServiceInfo.name);

                // A declared service whose class cannot be loaded aborts the whole check, even if
                // a later service would have matched.
                if (checkServiceClass == null) {
                    String msg = "Could not load class of service [" + checkServiceInfo.name + "].";

                    throw new PmaManifestError(msg);
                }

                if (requiredServiceClass.isAssignableFrom(checkServiceClass)) {
                    serviceInfo = checkServiceInfo;
                    break;
                }
            }

        } else
            serviceInfo = PackageUtils.getServiceInfo(context, serviceName);

        if (serviceInfo == null) {

            String msg;

            if (declaration.isSubclassingAllowed())
                msg = "Application does not declare service [" + serviceName + "] " +
                        "or its subclass.";
            else
                msg = "Application does not declare service [" + serviceName + "].";

            throw new PmaManifestError(msg);
        }

        // A null isExported means no requirement; otherwise the manifest flag must equal it.
        if (declaration.isExported() != null) {

            if (!declaration.isExported().equals(serviceInfo.exported)) {

                String msg;

                if (declaration.isSubclassingAllowed())
                    msg = "Service [" + serviceName + "] or its subclass " +
                            "should be declared with [exported=" + declaration.isExported() + "].";
                else
                    msg = "Service [" + serviceName + "] " +
                            "should be declared with [exported=" + declaration.isExported() + "].";

                throw new PmaManifestError(msg);
            }
        }

        // Permission is compared only when one is set; a null or empty requirement skips this
        // check.
        if (!TextUtils.isEmpty(declaration.getPermission())) {

            if (!declaration.getPermission().equals(serviceInfo.permission)) {

                String msg;

                if (declaration.isSubclassingAllowed())
                    msg = "Service [" + serviceName + "] or its subclass " +
                            "should be declared with permission [" + declaration.getPermission() + "].";
                else
                    msg = "Service [" + serviceName + "] " +
                            "should be declared with permission [" + declaration.getPermission() + "].";

                throw new PmaManifestError(msg);
            }
        }

        if (declaration.getActions() != null && !declaration.getActions().isEmpty()) {

            for (String action : declaration.getActions()) {

                // Uses serviceInfo.name, the class actually found, rather than the declared name,
                // so in subclass mode the actions are checked on the subclass.
                if (!hasServiceAction(context, serviceInfo.name, action)) {
                    String msg;

                    if (declaration.isSubclassingAllowed())
                        msg = "Service [" + serviceName + "] or its subclass " +
                                "should be declared with action [" + action + "].";
                    else
                        msg = "Service [" + serviceName + "] " +
                                "should be declared with action [" + action + "].";

                    throw new PmaManifestError(msg);
                }
            }
        }

        if (declaration.getCategories() != null && !declaration.getCategories().isEmpty()) {

            for (String category : declaration.getCategories()) {

                // The PACKAGE_NAME placeholder is replaced by the app's own package name before
                // the query, so the error message shows the real name.
                if (KEYWORD_PACKAGE_NAME.equals(category))
                    category = context.getPackageName();

                if (!hasServiceCategory(context, serviceInfo.name, category)) {
                    String msg;

                    if (declaration.isSubclassingAllowed())
                        msg = "Service [" + serviceName + "] or its subclass " +
                                "should be declared with category [" + category + "].";
                    else
                        msg = "Service [" + serviceName + "] " +
                                "should be declared with category [" + category + "].";

                    throw new PmaManifestError(msg);
                }
            }
        }

    }

    /**
     * Resolves an intent for the action, limited to this package. The result is true only when
     * exactly one service resolves and it is the named one, so two services in the app that handle
     * the same action make it false.
     */
    private static boolean hasServiceAction(Context context, String service, String action) {

        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        PackageManager manager = context.getPackageManager();

        int flags = PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS;

        // Disabled components are included, so a service disabled at runtime still satisfies the
        // check.
        List<ResolveInfo> foundServices = manager.queryIntentServices(intent, flags);

        return foundServices.size() == 1 && service.equals(foundServices.get(0).serviceInfo.name);
    }

    /**
     * Same rule as hasServiceAction, but the intent has no action and carries only the category.
     */
    private static boolean hasServiceCategory(Context context, String service, String category) {

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addCategory(category);

        PackageManager manager = context.getPackageManager();

        int flags = PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS;

        List<ResolveInfo> foundServices = manager.queryIntentServices(intent, flags);

        return foundServices.size() == 1 && service.equals(foundServices.get(0).serviceInfo.name);
    }

    /**
     * Same steps as validateService, for broadcast receivers: find the receiver, either by exact
     * name or by a subclass scan over PackageUtils.getReceivers, then check exported, permission,
     * actions and categories, throwing PmaManifestError at the first mismatch.
     */
    private static void validateReceiver(Context context, ReceiverDeclaration declaration)
                                                    throws PmaManifestError {

        String receiverName     = declaration.getFullClassName();
        ActivityInfo receiverInfo = null;

        if (declaration.isSubclassingAllowed()) {

            Class<?> requiredReceiverClass = loadClass(receiverName);

            if (requiredReceiverClass == null) {
                String msg = "Could not load class of receiver [" + receiverName + "].";

                throw new PmaManifestError(msg);
            }

            ActivityInfo[] receivers = PackageUtils.getReceivers(context);

            // The first assignable receiver returned by PackageUtils.getReceivers wins; when the
            // app declares two subclasses, only that first one is checked against the later
            // requirements.
            for (ActivityInfo checkReceiverInfo : receivers) {
                Class<?> checkReceiverClass = loadClass(checkReceiverInfo.name);

                // A receiver class that fails to load stops the scan with an error, even if a
                // later receiver would match.
                if (checkReceiverClass == null) {

                    String msg = "Could not load class of receiver [" +
                                    checkReceiverInfo.name + "].";

                    throw new PmaManifestError(msg);
                }

                if (requiredReceiverClass.isAssignableFrom(checkReceiverClass)) {
                    receiverInfo = checkReceiverInfo;
                    break;
                }
            }

        } else {
            // Exact mode looks the class up by name; a null result falls through to the
            // not-declared error below.
            receiverInfo = PackageUtils.getReceiverInfo(context, receiverName);
        }

        if (receiverInfo == null) {

            String msg;

            if (declaration.isSubclassingAllowed())
                msg = "Application does not declare receiver [" + receiverName + "] " +
                        "or its subclass.";
            else
                msg = "Application does not declare receiver [" + receiverName + "].";

            throw new PmaManifestError(msg);
        }

        // For GCM_RECEIVER_DECLARATIONS this requires exported=false, so a receiver declared as
        // exported fails here.
        if (declaration.isExported() != null) {

            if (!declaration.isExported().equals(receiverInfo.exported)) {

                String msg;

                if (declaration.isSubclassingAllowed())
                    msg = "Receiver [" + receiverName + "] or its subclass " +
                            "should be declared with [exported=" + declaration.isExported() + "].";
                else
                    msg = "Receiver [" + receiverName + "] " +
                            "should be declared with [exported=" + declaration.isExported() + "].";

                throw new PmaManifestError(msg);
            }
        }

        if (!TextUtils.isEmpty(declaration.getPermission())) {

            if (!declaration.getPermission().equals(receiverInfo.permission)) {

                String msg;

                if (declaration.isSubclassingAllowed())
                    msg = "Receiver [" + receiverName + "] or its subclass " +
                            "should be declared with permission [" + declaration.getPermission() + "].";
                else
                    msg = "Receiver [" + receiverName + "] " +
                            "should be declared with permission [" + declaration.getPermission() + "].";

                throw new PmaManifestError(msg);
            }
        }

        if (declaration.getActions() != null && !declaration.getActions().isEmpty()) {

            for (String action : declaration.getActions()) {

                // Checked on the receiver actually found; for the GCM table, each of the three
                // push intents must be in its intent filters.
                if (!hasReceiverAction(context, receiverInfo.name, action)) {

                    String msg;

                    if (declaration.isSubclassingAllowed())
                        msg = "Receiver [" + receiverName + "] or its subclass " +
                                "should be declared with action [" + action + "].";
                    else
                        msg = "Receiver [" + receiverName + "] " +
                                "should be declared with action [" + action + "].";

                    throw new PmaManifestError(msg);
                }
            }
        }

        if (declaration.getCategories() != null && !declaration.getCategories().isEmpty()) {

            for (String category : declaration.getCategories()) {

                // Same package-name substitution as for services.
                if (KEYWORD_PACKAGE_NAME.equals(category))
                    category = context.getPackageName();

                if (!hasReceiverCategory(context, receiverInfo.name, category)) {

                    String msg;

                    if (declaration.isSubclassingAllowed())
                        msg = "Receiver [" + receiverName + "] or its subclass " +
                                "should be declared with category [" + category + "].";
                    else
                        msg = "Receiver [" + receiverName + "] " +
                                "should be declared with category [" + category + "].";

                    throw new PmaManifestError(msg);
                }
            }
        }
    }

    /**
     * Unlike hasServiceAction, this passes when the named receiver is anywhere among the matches,
     * so other receivers in the app may share the action. Disabled receivers count as well,
     * because of GET_DISABLED_COMPONENTS.
     */
    private static boolean hasReceiverAction(Context context, String receiver, String action) {

        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        PackageManager manager = context.getPackageManager();
        int flags = PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS;
        List<ResolveInfo> foundReceivers = manager.queryBroadcastReceivers(intent, flags);

        for (ResolveInfo resolveInfo : foundReceivers) {

            if (receiver.equals(resolveInfo.activityInfo.name))
                return true;
        }

        return false;
    }

    /**
     * Sends a category-only intent; true when the named receiver is among those that resolve it.
     */
    private static boolean hasReceiverCategory(Context context, String receiver, String category) {

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addCategory(category);

        PackageManager manager = context.getPackageManager();

        int flags = PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS;
        List<ResolveInfo> foundReceivers = manager.queryBroadcastReceivers(intent, flags);

        for (ResolveInfo resolveInfo : foundReceivers) {
            if (receiver.equals(resolveInfo.activityInfo.name))
                return true;
        }

        return false;
    }

    /**
     * Returns null instead of throwing when the class is missing, after logging under TAG; the
     * callers turn null into a PmaManifestError.
     */
    private static Class<?> loadClass(String canonicalClassName) {

        Class<?> classInstance = null;

        try {
            classInstance = Class.forName(canonicalClassName);
        } catch (ClassNotFoundException ex) {
            Logger.log(TAG, "Could not load class [" + canonicalClassName + "].", ex);
        }

        return classInstance;
    }

    /**
     * Self-typed builder for a manifest element requirement: getThis lets each chained setter
     * return the concrete subclass, so a ReceiverDeclaration chain stays a ReceiverDeclaration. A
     * permission, exported flag, action set or category set left null means the validators skip
     * that check.
     */
    private static abstract class ElementDeclaration<T extends ElementDeclaration> {

        private String mFullClassName;

        private boolean mIsSubclassingAllowed;

        private String mPermission;
        /**
         * Boxed so that null can mean "no requirement", separate from true and false.
         */
        private Boolean mIsExported;
        private Set<String> mActions;
        private Set<String> mCategories;

        public ElementDeclaration(String fullClassName) {
            this(fullClassName, false);
        }

        public ElementDeclaration(String fullClassName, boolean isSubclassingAllowed) {
            mFullClassName          = fullClassName;
            mIsSubclassingAllowed   = isSubclassingAllowed;
        }

        protected abstract T getThis();

        public String getFullClassName() { return mFullClassName; }

        public boolean isSubclassingAllowed() { return mIsSubclassingAllowed; }

        public String getPermission() {
            return mPermission;
        }

        public T setPermission(String permission) {
            mPermission = permission;
            return getThis();
        }

        public Boolean isExported() {
            return mIsExported;
        }

        public T setExported(boolean flag) {
            mIsExported = flag;
            return getThis();
        }

        public Set<String> getActions() {
            return mActions;
        }

        /**
         * Creates the set on first use; duplicates collapse, and a later call adds to the existing
         * set instead of replacing it.
         */
        public T addActions(String... actions) {

            if (mActions == null)
                mActions = new HashSet<>();

            Collections.addAll(mActions, actions);
            return getThis();
        }

        public Set<String> getCategories() {
            return mCategories;
        }

        public T addCategories(String... categories) {

            if (mCategories == null)
                mCategories = new HashSet<>();

            Collections.addAll(mCategories, categories);
            return getThis();
        }
    }

    private static class ReceiverDeclaration extends ElementDeclaration<ReceiverDeclaration> {

        public ReceiverDeclaration(String fullClassName) {
            super(fullClassName);
        }

        public ReceiverDeclaration(String fullClassName, boolean isSubclassingAllowed) {
            super(fullClassName, isSubclassingAllowed);
        }

        @Override
        protected ReceiverDeclaration getThis() {
            return this;
        }
    }

    private static class ServiceDeclaration extends ElementDeclaration<ServiceDeclaration> {

        public ServiceDeclaration(String fullClassName) {
            super(fullClassName);
        }

        public ServiceDeclaration(String fullClassName, boolean isSubclassingAllowed) {
            super(fullClassName, isSubclassingAllowed);
        }

        @Override
        protected ServiceDeclaration getThis() {
            return this;
        }
    }
}
