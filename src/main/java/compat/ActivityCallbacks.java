/*
 * Implements every activity lifecycle hook as a no-op, so a subclass overrides only the hooks it
 * needs.
 */
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle callbacks that remember an activity, which ActionRunnable kind 4 sets and kind 5
 * unregisters.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Untyped. In the tests a subclass stores the created Activity here, and ActionRunnable kind 4
     * overwrites it with its argument.
     */
    public Object activity;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    public void onActivityStarted(Activity activity) {}
    public void onActivityResumed(Activity activity) {}
    public void onActivityPaused(Activity activity) {}
    public void onActivityStopped(Activity activity) {}
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    public void onActivityDestroyed(Activity activity) {}
}
