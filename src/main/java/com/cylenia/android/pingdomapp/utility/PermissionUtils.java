/*
 * Wraps runtime permission checks and requests. Checks go through Context.checkPermission with
 * this process's pid and uid. Requesting permissions and asking whether to show a rationale call
 * Activity methods that exist only from API 23 (M), so callers must check the SDK level first. The
 * callback interface has the same signature as the Activity result callback.
 */
package com.cylenia.android.pingdomapp.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

public class PermissionUtils {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    public static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        return checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(@NonNull Activity activity,
                                          @NonNull String[] permissions,
                                          int requestCode) {
        // Returns at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult with this requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity,
                                                 @NonNull String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
