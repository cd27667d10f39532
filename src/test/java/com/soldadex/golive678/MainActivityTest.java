/*
 * Drives MainActivity under Robolectric with launcher and VIEW intents and checks what the user
 * and the page see: window setup, the home URL with its attribution query, the JavaScript bridge,
 * permission requests, sharing, player mode, the file chooser, back handling, teardown, and each
 * ActionRunnable kind. Helpers build intents and read state through Robolectric shadows.
 * Attribution and the device uuid are saved across launches within one test, so the order of
 * launches inside a test changes the expected values.
 */
package com.soldadex.golive678;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowInsetsController;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.tasks.ActionRunnable;
import app.tasks.ResultCallback;
import app.web.AppWebChromeClient;
import app.web.AppWebViewClient;
import app.web.WebAppInterface;
import com.google.android.material.behavior.SwipeDismissBehavior;
import compat.ActivityCallbacks;
import holders.ViewHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPhoneWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL loaded when there is no attribution. With attribution, the query is appended after
     * this, inside the fragment.
     */
    static final String HOME = "https://www.app-host.example/h5/#/";

    static Intent main() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static Intent link(String query) {
        // Every link uses the same path. Callers pass the query with its leading ?, or an empty
        // string for none.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-host.example/go" + query));
    }

    static MainActivity launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // already configured its WebView and loaded its page.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static WebAppInterface bridge(MainActivity activity) {
        // The bridge is looked up under the JavaScript name Android; the cast fails if some other
        // object holds that name.
        return (WebAppInterface)shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    @Test
    public void launchShowsTheWebAppWithTheBridge() {
        MainActivity activity = launch(main());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable)shadowOf(activity.getWindow()).getBackgroundDrawable()).getColor());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertNotNull(bridge(activity));
        assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof AppWebViewClient);
        assertTrue(shadowOf(activity.webView).getWebChromeClient() instanceof AppWebChromeClient);
        assertEquals(HOME, loaded(activity));
    }

    @Test
    public void attributionComesFromTheLaunchIntentAndIsKept() {
        // Intent extras override the link's query: the extra click_id "a b" is percent-encoded to
        // a%20b, and the extra invite_code E wins over I.
        MainActivity activity = launch(link("?click_id=L&invite_code=I&ref=R&rid=D").putExtra("click_id", "a b").putExtra("invite_code", "E"));
        assertEquals(HOME + "?click_id=a%20b&invite_code=E", loaded(activity));
        // Without extras, the invite code is taken from invite_code first, then ref, then rid,
        // giving I, R and D in these three launches.
        assertEquals("I", launch(link("?click_id=L&invite_code=I&ref=R&rid=D")).inviteCode);
        assertEquals("R", launch(link("?ref=R&rid=D")).inviteCode);
        assertEquals("D", launch(link("?rid=D")).inviteCode);
        // A plain launch reuses the saved values: click_id L from the earlier links, because the
        // rid-only link had no click_id, and invite code D from that last link.
        assertEquals(HOME + "?click_id=L&invite_code=D", loaded(launch(main())));
    }

    @Test
    public void newIntentUpdatesAttributionOnlyWhenItHasSome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link("?click_id=C1&ref=R1")).setup();
        WebAppInterface bridge = bridge(controller.get());
        // Both intents leave C2 and D2 in place: the link replaces the values, with rid used
        // because ref is absent, and the launcher intent carries no attribution and keeps them.
        for(Intent intent : new Intent[]{link("?click_id=C2&rid=D2"), main()}) {
            controller.newIntent(intent);
            assertEquals("C2", bridge.getAttributionClickId());
            assertEquals("D2", bridge.getAttributionInviteCode());
        }
        // Values taken from onNewIntent are saved as well, so a later fresh launch reads D2.
        assertEquals("D2", launch(main()).inviteCode);
    }

    @Test
    public void deviceUuidIsMadeOnceAndGettersStartEmpty() {
        WebAppInterface bridge = bridge(launch(main()));
        // With nothing saved yet, the getters return empty strings rather than null.
        assertEquals("", bridge.getAttributionClickId());
        assertEquals("", bridge.getAttributionInviteCode());
        String uuid = bridge.getAttributionDeviceKey();
        // 36 characters is the length of a hyphenated UUID string. A second launch reading the
        // same value shows it is stored once and not regenerated.
        assertEquals(36, uuid.length());
        assertEquals(uuid, launch(main()).deviceUuid);
    }

    @Test
    public void permissionsAreRequestedOnlyWhenNotGranted() {
        String[] permissions = {"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};
        ShadowActivity.PermissionsRequest request = shadowOf(launch(main())).getLastRequestedPermission();
        // The first launch asks for media images and camera, in this order, under request code
        // 100.
        assertEquals(100, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Once both permissions are granted, a new launch makes no request at all.
        assertNull(shadowOf(launch(main())).getLastRequestedPermission());
    }

    @Test
    public void showToastShowsTheMessage() {
        bridge(launch(main())).showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeShareStartsAChooserOnlyWhenAnAppTakesText() throws Exception {
        MainActivity activity = launch(main());
        // Drops the activities started during launch, so only what the share starts is seen.
        shadowOf(activity).clearNextStartedActivities();
        // With no app registered for a text/plain SEND intent, the bridge shows a toast and starts
        // nothing.
        bridge(activity).callNativeShare("T", null, "https://u");
        assertEquals("没有可以分享的应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers an activity whose filter matches the share intent, so the intent now resolves
        // and the chooser path runs.
        ComponentName sharer = new ComponentName("other.app", "other.app.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        bridge(activity).callNativeShare("T", null, "https://u");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent: the subject comes from the first argument and the
        // text from the third.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("T", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://u", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playerModeHidesAndShowsTheSystemBars() {
        MainActivity activity = launch(main());
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        // 7 is status, navigation and caption bars (1 | 2 | 4) in the WindowInsets.Type bits.
        int systemBars = 7;
        bridge(activity).enterPlayerMode();
        // No requested visible bit among the three means all of them are hidden.
        assertEquals(0, controller.getRequestedVisibleTypes() & systemBars);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
        // Player mode also lays content under the bars; exiting restores fitting on the window and
        // on the WebView.
        assertFalse(((ShadowPhoneWindow)Shadow.extract(activity.getWindow())).getDecorFitsSystemWindows());
        bridge(activity).exitPlayerMode();
        assertEquals(systemBars, controller.getRequestedVisibleTypes() & systemBars);
        assertTrue(((ShadowPhoneWindow)Shadow.extract(activity.getWindow())).getDecorFitsSystemWindows());
        assertTrue(activity.webView.getFitsSystemWindows());
    }

    /** Robolectric has no WebView provider, which the platform's parseResult asks for the URIs. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent intent) {
            // Returns the result's data whatever the result code, so a null delivered on cancel
            // cannot come from here.
            return new Uri[]{intent.getData()};
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserHandsTheResultToThePageOnce() {
        MainActivity activity = launch(main());
        // Clears earlier starts so the next started for result is the chooser intent.
        shadowOf(activity).clearNextStartedActivities();
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        Uri picked = Uri.parse("content://media/1");
        // Opens the chooser twice: OK hands the picked URI to the page and cancel hands it null.
        // After each result the activity clears its kept callback, so each chooser delivers
        // exactly once.
        for(int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, received::add, params));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Request code 1 is what routes the result back to the kept file callback.
            assertEquals(1, started.requestCode);
            shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().setData(picked));
            assertNull(activity.filePathCallback);
        }
        assertArrayEquals(new Uri[]{picked}, received.get(0));
        assertNull(received.get(1));
    }

    @Test
    public void backGoesThroughWebHistoryFirst() {
        MainActivity activity = launch(main());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With web history, a back key press goes back in the WebView. Without history, down then
        // up finishes the activity, and the goBack count stays at 1.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.dispatchKeyEvent(down);
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewClientCancelsSslErrorsAndKeepsLinks() {
        WebView webView = launch(main()).webView;
        AppWebViewClient client = new AppWebViewClient();
        boolean[] cancelled = {false};
        // Records whether the handler's cancel is called for an SSL error; the error argument
        // itself is null here.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
        // false leaves the navigation to the WebView instead of handing it elsewhere; the request
        // passed is null.
        assertFalse(client.shouldOverrideUrlLoading(webView, (WebResourceRequest)null));
    }

    @Test
    public void destroyDestroysTheWebView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main()).setup();
        WebView webView = controller.get().webView;
        controller.destroy();
        // Destroying the activity destroys its WebView and then clears the field.
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(controller.get().webView);
    }

    @Test
    public void actionRunnableKinds() {
        MainActivity activity = launch(main());
        Typeface[] typeface = {null};
        ViewHolder holder = new ViewHolder(null);
        holder.callback = loaded -> typeface[0] = loaded;
        // Kind 0 hands the typeface to the holder's callback.
        new ActionRunnable(holder, 0, Typeface.DEFAULT).run();
        assertSame(Typeface.DEFAULT, typeface[0]);
        // With no callback set on the holder, kind 0 must run without throwing.
        new ActionRunnable(new ViewHolder(null), 0, Typeface.DEFAULT).run();

        Object[] delivered = {null};
        // Kind 1 delivers its third argument to the ResultCallback.
        new ActionRunnable((ResultCallback)result -> delivered[0] = result, 1, "result").run();
        assertEquals("result", delivered[0]);

        int[] frames = {0};
        SwipeDismissBehavior behavior = new SwipeDismissBehavior();
        // The helper reports more frames on its first two calls and stops on the third, so three
        // calls happen in all.
        behavior.viewDragHelper = () -> ++frames[0] < 3;
        // This form keeps settling: each frame reposts itself while continueSettling returns true,
        // and one second of idle time is enough for the three frames.
        new ActionRunnable(behavior, activity.webView, false).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, frames[0]);

        ActivityCallbacks callbacks = new ActivityCallbacks() {
            public void onActivityCreated(Activity created, android.os.Bundle state) { this.activity = created; }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks);
        // Kind 5 unregisters the callbacks from the application, so the following launch no longer
        // reaches onActivityCreated and the field stays null.
        new ActionRunnable(RuntimeEnvironment.getApplication(), 5, callbacks).run();
        launch(main());
        assertNull(callbacks.activity);
        // Kind 4 stores its third argument in the callbacks' activity field.
        new ActionRunnable(callbacks, 4, activity).run();
        assertSame(activity, callbacks.activity);

        // Kind 6 with a plain object and a null argument must run without throwing.
        new ActionRunnable(new Object(), 6, null).run();
    }
}
