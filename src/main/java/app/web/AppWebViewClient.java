/*
 * Supplies the WebView's page callbacks: finished pages get a transparent background, load errors
 * are only logged, pages with TLS certificate errors are not loaded, and all navigation stays
 * inside the WebView.
 */
package app.web;

import android.graphics.Color;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AppWebViewClient extends WebViewClient {
    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Reapplied after every finished page so the transparent window behind the WebView shows
        // through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Log.e("MainActivity", "WebView error: " + errorCode + " " + description + " " + failingUrl);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling refuses the page with the certificate error instead of proceeding.
        sslErrorHandler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning false lets the WebView load every URL itself rather than handing it to another
        // app.
        return false;
    }
}
