package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * ActivityThread's hidden performStopActivity, with and without a reason string, looked up once.
 * Each is null where the platform lacks it.
 */
public final class StopActivityMethods {
    public static final Method withReason = find(IBinder.class, boolean.class, String.class);
    public static final Method withoutReason = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        }
        catch(Throwable throwable) {
            return null;
        }
    }
}
