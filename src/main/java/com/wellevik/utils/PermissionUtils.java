package com.wellevik.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

/**
 * Runtime and manifest permission checks for the app that the given Context belongs to.
 */
public class PermissionUtils {

    /**
     * Private constructor.
     */
    private PermissionUtils() {}

    /**
     * Checks whether a permission is granted at run-time.
     *
     * @param context must not be <code>null</code>.
     *
     * @param permission manifest permission's name.
     *
     * @return <code>true</code> if the given permission is granted at runtime.
     */
    public static boolean hasRuntimePermission(Context context, String permission) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }

        // == Actual processing == //

        /** Android OS API level. */
        int apiLevel = Build.VERSION.SDK_INT;

        // Runtime permissions only exist from API 23; earlier grants are install-time.
        if (apiLevel < Build.VERSION_CODES.M) {
            // On these versions any permission name yields true, including names the manifest does
            // not request. Pair this with hasManifestPermission when that matters.
            return true;
        } else {
            int pid = android.os.Process.myPid();
            int uid = android.os.Process.myUid();
            // Checks this process's own pid and uid, not those of a binder caller.
            if (context.checkPermission(permission, pid, uid)
                    == PackageManager.PERMISSION_DENIED) {
                return false;
            }

            // permissionToOp returns null for a permission that has no app-op; then the grant
            // check above is the whole answer.
            String op = AppOpsManager.permissionToOp(permission);
            if (op == null) {
                return true;
            }

            String packageName = context.getPackageName();
            if (packageName == null) {
                String[] packageNames =
                        context.getPackageManager().getPackagesForUid(uid);
                if (packageNames == null || packageNames.length <= 0) {
                    return false;
                }
                // With a shared uid several packages can be returned; the first one is used.
                packageName = packageNames[0];
            }

            // getSystemService(Class) needs API 23, which this branch already guarantees.
            AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);

            // noteProxyOp records the access against packageName as well as checking it. Any mode
            // other than MODE_ALLOWED, such as MODE_IGNORED or MODE_DEFAULT, gives false.
            return appOpsManager.noteProxyOp(op, packageName)
                    == AppOpsManager.MODE_ALLOWED;
        }
    }

    /**
     * Checks whether a permission is declared in the app's manifest file.
     *
     * @param context must not be <code>null</code>.
     *
     * @param permissionName valid permission's name to be assessed for
     *        availability.
     *
     * @return <code>true</code> if the given permission is in requested
     *         permissions list.
     */
    public static boolean hasManifestPermission(
            Context context, String permissionName) {

        // == Pre-processing == //
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }

        // == Actual processing == //

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS
            );
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.log(Tag.GENERAL, "Could not fetch application's package info.", ex);
            return false;
        }

        // No permissions requested at all.
        if (packageInfo.requestedPermissions == null) {
            return false;
        }

        for (String requestedPermission : packageInfo.requestedPermissions) {
            // The comparison ignores case, so "android.permission.camera" matches
            // "android.permission.CAMERA".
            if (requestedPermission.equalsIgnoreCase(permissionName)) {
                return true;
            }
        }

        return false;
    }
}
