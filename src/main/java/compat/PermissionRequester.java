package compat;

import android.app.Activity;
import android.os.Build;

public final class PermissionRequester {
    /**
     * Runtime permissions exist from API 23; below that they are granted at install.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
