package holders;

import android.view.View;

import fonts.FontCallback;

/**
 * Holds a view, and the callback that ActionRunnable kind 0 hands a loaded typeface to.
 */
public final class ViewHolder {
    public final View view;
    public FontCallback callback;

    public ViewHolder(View view) {
        this.view = view;
    }
}
