/*
 * Passes each bar request straight to the platform WindowInsetsController given at construction,
 * so hiding, showing, swipe behavior and light status appearance all act through that one object.
 */
package views;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import holders.ViewHolder;
import insets.WindowInsetsControllerBase;

/**
 * Controls the system bars through the platform's WindowInsetsController, from API 30.
 */
public final class InsetsControllerApi30 extends WindowInsetsControllerBase {
    public final WindowInsetsController insetsController;
    public final ViewHolder viewHolder;
    public Window window;

    public InsetsControllerApi30(WindowInsetsController insetsController, ViewHolder viewHolder) {
        this.insetsController = insetsController;
        this.viewHolder = viewHolder;
    }

    @Override
    public void hideSystemBars() {
        // Hides status, navigation and caption bars together, the same three type bits (1, 2, 4)
        // that show can bring back.
        this.insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars() | WindowInsets.Type.captionBar());
    }

    @Override
    public void setTransientBehavior() {
        this.insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    @Override
    public void show(int types) {
        this.insetsController.show(types);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        // The mask limits the change to the light status bit: passing the flag sets it, passing 0
        // clears it, and other appearance bits stay as they are.
        this.insetsController.setSystemBarsAppearance(light ? flag : 0, flag);
    }
}
