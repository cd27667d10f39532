/*
 * Checks install reporting against a loopback AppServer that is created for each test and stopped
 * after it. A launch's own report to the real host fails and leaves the success flag false. A
 * report task aimed at the local server records the fields, but the flag is written only once the
 * main looper runs. After that, a later launch logs nothing from the reporter.
 */
package com.soldadex.golive678;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.web.FullscreenRunnable;
import app.web.InstallReportTask;
import app.web.InstallReporter;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {
    final AppServer server;

    public InstallReportTest() throws Exception {
        this.server = new AppServer(0);
    }

    @After
    public void stopServer() {
        this.server.server.stop(0);
    }

    static MainActivity launchAndReport(String query) throws Exception {
        MainActivity activity = MainActivityTest.launch(MainActivityTest.link(query));
        // Waiting on an empty task queued after the launch lets the launch's report finish, so its
        // outcome is in the log before the assertions read it.
        InstallReporter.executor.submit(() -> {}).get();
        return activity;
    }

    static boolean reported(MainActivity activity) {
        // Reads the flag that a successful report sets in the attribution preferences; it is false
        // when it was never written.
        return activity.getSharedPreferences("golive678_attribution", MainActivity.MODE_PRIVATE).getBoolean("install_report_ok_v1", false);
    }

    @Test
    public void installIsReportedUntilItSucceeds() throws Exception {
        // The real host can't be reached here, so the launch's own report fails.
        MainActivity activity = launchAndReport("?click_id=C&invite_code=I");
        assertTrue(ShadowLog.getLogsForTag("InstallReporter").get(0).msg.startsWith("reportInstall failed"));
        assertFalse(reported(activity));

        new InstallReportTask(this.server.baseUrl(), activity.clickId, activity.inviteCode, "K", activity.deviceUuid, new FullscreenRunnable(activity, 0)).run();
        Map<String, String> fields = this.server.installs.get(activity.deviceUuid);
        assertEquals("{platform=Android-App, click_id=C, invite_code=I, device_uuid=" + activity.deviceUuid + ", device_key=K}", fields.toString());
        assertFalse(reported(activity));
        // The task's outcome reaches the preferences only through work posted to the main looper,
        // so the flag stays false until idle() runs that work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported(activity));

        ShadowLog.clear();
        launchAndReport("");
        // Once the flag is set, a fresh launch logs nothing under InstallReporter, unlike the
        // failed first launch.
        assertTrue(ShadowLog.getLogsForTag("InstallReporter").isEmpty());
    }

    @Test
    public void onlyA2xxReplyCounts() throws Exception {
        MainActivity activity = launchAndReport("");
        // With a null device uuid the server records nothing and sends a non-2xx reply, so the
        // flag must stay false even after the posted result runs.
        new InstallReportTask(this.server.baseUrl(), "C", "I", "key", null, new FullscreenRunnable(activity, 0)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(this.server.installs.isEmpty());
        assertFalse(reported(activity));
    }
}
