/*
 * Receives a loaded Typeface; ActionRunnable kind 0 calls it through ViewHolder.callback.
 */
package fonts;

import android.graphics.Typeface;

public interface FontCallback {
    void onTypefaceLoaded(Typeface typeface);
}
