package insets;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Shows and hides the system bars of a window. The type bits of show are the platform's
 * WindowInsets.Type bits: 1 status bars, 2 navigation bars, 4 caption bar.
 */
public abstract class WindowInsetsControllerBase {
    /**
     * With false, content is laid out under the system bars.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        setSystemUiFlags(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, !decorFitsSystemWindows);
    }

    /**
     * Sets or clears the given system UI visibility flags of the window's decor view.
     */
    protected static void setSystemUiFlags(Window window, int flags, boolean on) {
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? visibility | flags : visibility & ~flags);
    }

    public abstract void hideSystemBars();

    /**
     * Hidden bars come back for a moment on a swipe from the edge.
     */
    public abstract void setTransientBehavior();

    public abstract void show(int types);

    public abstract void setLightStatusBars(boolean light);
}
