package compat;

import android.app.NotificationManager;
import android.os.Build;

public final class NotificationPermissionChecker {
    /**
     * Before API 24 there is no switch to ask, so notifications count as enabled.
     */
    public static boolean areNotificationsEnabled(NotificationManager notificationManager) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.areNotificationsEnabled();
    }
}
