package views;

import android.view.Window;

import holders.ViewHolder;

/**
 * The controller for API 26 to 29, which behaves as the legacy one for every call made here.
 */
public final class InsetsControllerApi26 extends InsetsControllerLegacy {
    public InsetsControllerApi26(Window window, ViewHolder viewHolder) {
        super(window, viewHolder);
    }
}
