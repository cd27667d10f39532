/*
 * Hosts a single full-screen WebView page. onCreate loads or creates a persistent device UUID and
 * the stored attribution values, merges in attribution from the launching intent, queues the
 * install report until one succeeds, asks for image and camera permissions, sets up the WebView
 * with its JavaScript bridge, and loads the start page with attribution added to the hash route.
 * Later intents update attribution through handleIntent, file-chooser results go back to the page
 * through filePathCallback, and the back key walks the web history.
 */
package com.soldadex.golive678;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import base.BaseActivity;

import app.web.AppWebChromeClient;
import app.web.AppWebViewClient;
import app.web.FullscreenRunnable;
import app.web.InstallReportTask;
import app.web.InstallReporter;
import app.web.WebAppInterface;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import compat.NotificationManagerWrapper;
import compat.NotificationPermissionChecker;
import compat.PermissionRequester;

public class MainActivity extends BaseActivity {
    public WebView webView;
    /**
     * Pending file-chooser callback; onActivityResult answers it once and then clears it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * These start as "" and are guarded against null in onCreate, so the bridge and launch URL
     * never see null here.
     */
    public String deviceUuid = "";
    public String clickId = "";
    public String inviteCode = "";

    /**
     * Intent extras win over the data URI's query, and the invite code falls back from invite_code
     * to ref to rid. Only non-empty values replace the stored ones, so earlier attribution
     * survives an intent that carries none. For example, a URI whose query is only "ref=X" with no
     * extras sets the invite code to X and leaves the click id as it was.
     */
    public final void handleIntent(Intent intent) {
        if(intent == null) {
            return;
        }
        String intentClickId = intent.getStringExtra("click_id");
        String intentInviteCode = intent.getStringExtra("invite_code");
        String attrClickId = intentClickId;
        String attrInviteCode = intentInviteCode;
        Uri intentData = intent.getData();
        if(intentData != null) {
            attrClickId = intentClickId;
            if(intentClickId == null || intentClickId.isEmpty()) {
                attrClickId = intentData.getQueryParameter("click_id");
            }
            attrInviteCode = intentInviteCode;
            if(intentInviteCode == null || intentInviteCode.isEmpty()) {
                attrInviteCode = intentData.getQueryParameter("invite_code");
            }
            // Each step of the invite-code chain queries the next key only while the result so far
            // is null or empty.
            intentInviteCode = attrInviteCode;
            if(intentInviteCode == null || intentInviteCode.isEmpty()) {
                intentInviteCode = intentData.getQueryParameter("ref");
            }
            attrInviteCode = intentInviteCode;
            if(intentInviteCode == null || intentInviteCode.isEmpty()) {
                attrInviteCode = intentData.getQueryParameter("rid");
            }
        }
        SharedPreferences.Editor editor = this.getSharedPreferences("golive678_attribution", MODE_PRIVATE).edit();
        if(attrClickId != null && !attrClickId.isEmpty()) {
            this.clickId = attrClickId;
            editor.putString("attribution_click_id", this.clickId);
        }
        if(attrInviteCode != null && !attrInviteCode.isEmpty()) {
            this.inviteCode = attrInviteCode;
            editor.putString("attribution_invite_code", this.inviteCode);
        }
        editor.apply();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        this.setIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.setContentView(R.layout.activity_main);

        SharedPreferences attribution = this.getSharedPreferences("golive678_attribution", MODE_PRIVATE);
        String uuid = attribution.getString("device_uuid_v1", "");
        // The UUID is created only once and then read back on every launch, so the same value is
        // reported each time.
        if(uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            attribution.edit().putString("device_uuid_v1", uuid).apply();
        }
        this.deviceUuid = uuid;
        // getString can return null if null was stored, so each field is reset to "" to keep it
        // non-null.
        this.clickId = attribution.getString("attribution_click_id", "");
        if(this.clickId == null) {
            this.clickId = "";
        }
        this.inviteCode = attribution.getString("attribution_invite_code", "");
        if(this.inviteCode == null) {
            this.inviteCode = "";
        }

        // Runs after the stored values are loaded so that fresh intent values override them; in
        // the other order, stored values would overwrite the intent's.
        this.handleIntent(this.getIntent());

        // The report is queued on each launch until FullscreenRunnable kind 0 sets this flag after
        // a 2xx response.
        if(!this.getSharedPreferences("golive678_attribution", MODE_PRIVATE).getBoolean("install_report_ok_v1", false)) {
            String preferredUrl = "https://www.app-host.example/h5/#/";
            String apiBase = "https://www.app-host.example";
            try {
                // Builds the API origin from the page URL: the fragment is cut off, then protocol,
                // host and any explicit port other than 80 or 443 are kept, so a page served on
                // port 8080 reports to that host's port 8080. If parsing fails, the default
                // apiBase is kept.
                URL parsedUrl = new URL(preferredUrl.split("#")[0]);
                String port = "";
                if(parsedUrl.getPort() != -1 && parsedUrl.getPort() != 443 && parsedUrl.getPort() != 80) {
                    port = ":" + parsedUrl.getPort();
                }
                apiBase = parsedUrl.getProtocol() + "://" + parsedUrl.getHost() + port;
            } catch(Exception ignored) {
            }
            // The device UUID is passed for both the device key and the UUID arguments.
            InstallReporter.executor.execute(new InstallReportTask(apiBase, this.clickId, this.inviteCode, this.deviceUuid, this.deviceUuid, new FullscreenRunnable(this, 0)));
        }

        // API 33 and up ask for the media images permission; older versions ask for external
        // storage. Camera is asked for on both.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"}
            : new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        int permissionIndex = 0;
        // Checks each permission in turn; if all are granted, nothing is requested, and the first
        // missing one triggers a single request followed by break.
        while(permissionIndex < permissions.length) {
            String permission = permissions[permissionIndex];
            if(permission == null) {
                throw new NullPointerException("permission must be non-null");
            }
            int result;
            // Below API 33, notification permission is judged by whether notifications are
            // enabled, not by checkPermission.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                result = NotificationPermissionChecker.areNotificationsEnabled(new NotificationManagerWrapper(this).notificationManager) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            else {
                result = this.checkPermission(permission, Process.myPid(), Process.myUid());
            }
            if(result == PackageManager.PERMISSION_GRANTED) {
                permissionIndex += 1;
                continue;
            }
            // Collects the indices of notification permissions below API 33 and builds a list
            // without them; if every entry would be removed, the loop ends without a request.
            HashSet<Integer> skippedPermissions = new HashSet<>();
            int index = 0;
            while(index < permissions.length) {
                if(TextUtils.isEmpty(permissions[index])) {
                    throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
                }
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(permissions[index], "android.permission.POST_NOTIFICATIONS")) {
                    skippedPermissions.add(index);
                }
                index += 1;
            }
            int skippedCount = skippedPermissions.size();
            String[] filteredPermissions = skippedCount > 0 ? new String[permissions.length - skippedCount] : permissions;
            if(skippedCount > 0) {
                if(skippedCount == permissions.length) {
                    break;
                }
                int filteredIndex = 0;
                int sourceIndex = 0;
                while(sourceIndex < permissions.length) {
                    if(!skippedPermissions.contains(sourceIndex)) {
                        filteredPermissions[filteredIndex] = permissions[sourceIndex];
                        filteredIndex += 1;
                    }
                    sourceIndex += 1;
                }
            }
            // Request code 100; the full permissions array is passed, and break ensures at most
            // one request per onCreate.
            PermissionRequester.requestPermissions(this, permissions, 100);
            break;
        }

        // Has to follow setContentView, or findViewById would not find the view.
        this.webView = this.findViewById(R.id.webView);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        WebAppInterface webAppInterface = new WebAppInterface();
        webAppInterface.hostActivity = this;
        webAppInterface.activity = this;
        // Both interface fields are set before injection, so JavaScript never sees a half-built
        // bridge.
        this.webView.addJavascriptInterface(webAppInterface, "Android");
        Log.d("MainActivity", "JavaScript接口已注入: Android");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Lets HTTP subresources load inside HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // File-scheme pages cannot read other files or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Every load goes to the network and skips the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Media can start playing without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        this.webView.setWebViewClient(new AppWebViewClient());
        this.webView.setWebChromeClient(new AppWebChromeClient(this));

        String launchUrl = "https://www.app-host.example/h5/#/";
        // Attribution goes after the hash, in the fragment the page's router reads, and is not
        // sent to the server; for example, a click id "a b" becomes "#/?click_id=a%20b".
        boolean hasClick = this.clickId != null && !this.clickId.isEmpty();
        boolean hasInvite = this.inviteCode != null && !this.inviteCode.isEmpty();
        if(hasClick || hasInvite) {
            StringBuilder query = new StringBuilder();
            if(hasClick) {
                query.append("click_id=");
                query.append(Uri.encode(this.clickId));
            }
            if(hasInvite) {
                if(query.length() > 0) {
                    query.append('&');
                }
                query.append("invite_code=");
                query.append(Uri.encode(this.inviteCode));
            }
            launchUrl = "https://www.app-host.example/h5/#/?" + query;
        }

        this.webView.loadUrl(launchUrl);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the file chooser. results stays null when the user cancels or parsing
        // fails, which tells the page nothing was chosen, and clearing the callback lets the next
        // chooser open.
        if(requestCode == 1 && this.filePathCallback != null) {
            Uri[] results = null;
            if(resultCode == RESULT_OK) {
                try {
                    results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                }
                catch(Exception e) {
                }
            }
            this.filePathCallback.onReceiveValue(results);
            this.filePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while there is history and otherwise falls to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        if(this.webView != null) {
            // Releases the WebView; setting the field to null makes the null check in onKeyDown
            // skip it.
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }
}
