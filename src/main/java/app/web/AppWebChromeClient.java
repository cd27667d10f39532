package app.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soldadex.golive678.MainActivity;

/**
 * Serves the page's file uploads. The chooser's result comes back to MainActivity.onActivityResult
 * under request code 1, which hands it to the kept callback.
 */
public final class AppWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.activity.filePathCallback = filePathCallback;
        this.activity.startActivityForResult(fileChooserParams.createIntent(), 1);
        return true;
    }
}
