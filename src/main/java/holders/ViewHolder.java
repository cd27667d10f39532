package holders;

import android.view.View;

/**
 * Holds a view, and the callback that ActionRunnable kind 0 hands a loaded typeface to.
 */
public final class ViewHolder {
    public final View view;
    public Object callback;

    public ViewHolder(View view) {
        this.view = view;
    }
}
