/*
 * Drives the system bars on older windows by setting and clearing decor view system UI flags
 * through the base class helper. Each call touches only its own flags, so several calls can be
 * combined on the same window.
 */
package views;

import android.os.Build;
import android.view.View;
import android.view.Window;

import holders.ViewHolder;
import insets.WindowInsetsControllerBase;

/**
 * Controls the system bars through the decor view's system UI visibility flags.
 */
public class InsetsControllerLegacy extends WindowInsetsControllerBase {
    public final Window window;
    public final ViewHolder viewHolder;

    public InsetsControllerLegacy(Window window, ViewHolder viewHolder) {
        this.window = window;
        this.viewHolder = viewHolder;
    }

    @Override
    public void hideSystemBars() {
        setSystemUiFlags(this.window, View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
    }

    @Override
    public void setTransientBehavior() {
        // Plain immersive is cleared first so the two immersive modes are never set together;
        // sticky immersive lets bars that were swiped in hide again by themselves.
        setSystemUiFlags(this.window, View.SYSTEM_UI_FLAG_IMMERSIVE, false);
        setSystemUiFlags(this.window, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
    }

    @Override
    public void show(int types) {
        // Only type bits 1 and 2 map to legacy flags. Bit 4, the caption bar, has none and is
        // ignored, so show(7) clears just FULLSCREEN and HIDE_NAVIGATION.
        int flags = 0;
        if((types & 1) != 0) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if((types & 2) != 0) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        setSystemUiFlags(this.window, flags, false);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        // The light status bar flag exists from API 23; on older versions the call does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setSystemUiFlags(this.window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }
}
