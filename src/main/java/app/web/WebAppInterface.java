/*
 * Bridge object that MainActivity exposes to page JavaScript as "Android". WebView calls these
 * methods on a background thread, so sharing and fullscreen changes are posted to the UI thread
 * through runOnUiThread. The page can share text, show toasts, enter or leave player mode, and
 * read attribution values; the attribution getters return "" instead of null.
 */
package app.web;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.tasks.ActionRunnable;

import com.soldadex.golive678.MainActivity;

/**
 * JavaScript接口类，用于在WebView中调用原生Android功能
 */
public final class WebAppInterface {
    /**
     * MainActivity sets both fields to itself before injection; sharing and toasts use
     * hostActivity without a null check, while player mode and attribution use activity and check
     * it for null.
     */
    public MainActivity hostActivity;
    public MainActivity activity;

    @android.webkit.JavascriptInterface
    public void callNativeShare(String title, String text, String url) {
        Log.d("WebAppInterface", "callNativeShare called - title: " + title + ", text: " + text + ", url: " + url);

        try {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");

            shareIntent.putExtra("android.intent.extra.SUBJECT", title != null ? title : "");
            // The text falls back to the URL and then to "", so a share with only a URL still
            // sends it as the text.
            shareIntent.putExtra("android.intent.extra.TEXT", text != null ? text : (url != null ? url : ""));

            Intent chooser = Intent.createChooser(shareIntent, "分享到...");

            // The plain share intent, not the chooser, is checked for a handler; if none exists, a
            // toast is shown instead of opening the chooser.
            if (shareIntent.resolveActivity(this.hostActivity.getPackageManager()) != null) {
                // Starting the chooser is posted to the UI thread through ActionRunnable kind 2.
                this.hostActivity.runOnUiThread(new ActionRunnable(this, chooser));
            } else {
                Log.w("WebAppInterface", "No app can handle share intent");
                Toast.makeText(this.hostActivity, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception is caught so the JavaScript call returns normally and the error is
            // shown as a toast.
            Log.e("WebAppInterface", "Error in callNativeShare", e);
            Toast.makeText(this.hostActivity, "分享出错: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @android.webkit.JavascriptInterface
    public void showToast(String message) {
        Log.d("WebAppInterface", "showToast called: " + message);
        Toast.makeText(this.hostActivity, message, Toast.LENGTH_SHORT).show();
    }

    @android.webkit.JavascriptInterface
    public void enterPlayerMode() {
        Log.d("WebAppInterface", "enterPlayerMode called");
        if (this.activity != null) {
            this.activity.runOnUiThread(new FullscreenRunnable(this.activity, 1));
        }
    }

    @android.webkit.JavascriptInterface
    public void exitPlayerMode() {
        Log.d("WebAppInterface", "exitPlayerMode called");
        if (this.activity != null) {
            // Kind 2 reaches FullscreenRunnable's default branch, which restores the system bars.
            this.activity.runOnUiThread(new FullscreenRunnable(this.activity, 2));
        }
    }

    @android.webkit.JavascriptInterface
    public String getAttributionClickId() {
        if (this.activity == null) {
            return "";
        }
        String s = this.activity.clickId;
        return s != null ? s : "";
    }

    @android.webkit.JavascriptInterface
    public String getAttributionInviteCode() {
        if (this.activity == null) {
            return "";
        }
        String s = this.activity.inviteCode;
        return s != null ? s : "";
    }

    @android.webkit.JavascriptInterface
    public String getAttributionDeviceKey() {
        if (this.activity == null) {
            return "";
        }
        // The device key given to the page is the stored device UUID, the same value MainActivity
        // sends as device_key in the install report.
        String s = this.activity.deviceUuid;
        return s != null ? s : "";
    }
}
