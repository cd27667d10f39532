/*
 * Runs one of several small actions chosen by the integer `kind`: delivering a loaded typeface to
 * a holder's callback, delivering a result, starting a share chooser, driving a swipe-dismiss
 * settle animation, setting or unregistering activity lifecycle callbacks, or stopping an activity
 * through reflection. The constructors only fill `target` and `payload`, and what those two
 * objects are depends entirely on `kind`. Case 3 is the one action that can repeat: it reposts the
 * same runnable on each animation frame until settling ends.
 */
package app.tasks;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.web.WebAppInterface;
import compat.ActivityCallbacks;
import compat.StopActivityMethods;
import drag.SwipeStateHolder;
import fonts.FontCallback;
import holders.ViewHolder;

import java.lang.reflect.Method;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 typeface, 1 result, 2 share chooser, 3 swipe settle, 4 set
     * activity, 5 unregister callbacks, and any other value is the reflective stop.
     */
    public final int kind;
    /**
     * The types of payload and target must match what run casts them to for the chosen kind, or
     * run throws ClassCastException.
     */
    public final Object payload;
    public final Object target;

    /**
     * General constructor; note that the argument order is target, kind, payload, unlike the field
     * order.
     */
    public ActionRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public final void run() {
        Object target = this.target;
        Object payload = this.payload;
        switch(this.kind) {
            case 0: {
                FontCallback fontCallback = ((ViewHolder)target).callback;
                // A holder without a callback simply drops the typeface.
                if(fontCallback != null) {
                    fontCallback.onTypefaceLoaded((Typeface)payload);
                }
                return;
            }
            case 1: {
                ((ResultCallback)target).deliver(payload);
                return;
            }
            case 2: {
                // For kind 2, payload is the web interface and target is the chooser intent, the
                // reverse of what their names suggest.
                WebAppInterface webAppInterface = (WebAppInterface)payload;
                try {
                    Intent chooser = (Intent)target;
                    webAppInterface.hostActivity.startActivity(chooser);
                    Log.d("WebAppInterface", "Share chooser started successfully");
                }
                catch(Exception e) {
                    // Any failure to start the chooser is caught, logged and shown as a short
                    // toast with the exception message, so it never propagates out of the UI
                    // thread task.
                    Log.e("WebAppInterface", "Error starting share chooser", e);
                    Toast.makeText(webAppInterface.hostActivity, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: {
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior)payload;
                SwipeStateHolder swipeStateHolder = swipeDismissBehavior.viewDragHelper;
                // While the drag helper reports it is still settling, the same runnable is posted
                // for the next animation frame; once it stops, or there is no helper, control
                // falls to break and the animation ends.
                if(swipeStateHolder != null && swipeStateHolder.continueSettling()) {
                    View view = (View)target;
                    view.postOnAnimation(this);
                    return;
                }
                break;
            }
            case 4: {
                ((ActivityCallbacks)target).activity = payload;
                return;
            }
            case 5: {
                ((Application)target).unregisterActivityLifecycleCallbacks((ActivityCallbacks)payload);
                return;
            }
            default: {
                try {
                    // The stop method that takes a reason string is preferred; the two-argument
                    // variant is used only when it is absent.
                    Method stopMethod = StopActivityMethods.withReason;
                    if(stopMethod != null) {
                        stopMethod.invoke(target, payload, Boolean.FALSE, "AppCompat recreation");
                    }
                    else {
                        StopActivityMethods.withoutReason.invoke(target, payload, Boolean.FALSE);
                    }
                }
                catch(RuntimeException runtimeException) {
                    // Only a plain "Unable to stop" failure is rethrown; other runtime errors are ignored.
                    if(runtimeException.getClass() == RuntimeException.class && runtimeException.getMessage() != null && runtimeException.getMessage().startsWith("Unable to stop")) {
                        throw runtimeException;
                    }
                }
                catch(Throwable throwable) {
                    // Other throwables, such as reflective access failures, are only logged, and
                    // run returns normally.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
                }
            }
        }
    }

    /**
     * Shortcut for kind 2, used by WebAppInterface to start the share chooser on the UI thread.
     */
    public ActionRunnable(WebAppInterface webAppInterface, Intent chooser) {
        this.kind = 2;
        this.payload = webAppInterface;
        this.target = chooser;
    }

    /**
     * Shortcut for kind 3; the same instance is reposted on the view while settling continues.
     */
    public ActionRunnable(SwipeDismissBehavior behavior, View view, boolean ignored) {
        this.kind = 3;
        this.payload = behavior;
        this.target = view;
    }
}
