/*
 * Sends the install report once on InstallReporter's background executor and, only after an HTTP
 * 2xx response, posts the success callback to the main thread. An IOException is logged and
 * counted as failure, so nothing is posted and the success flag stays unset; the next onCreate
 * then queues the report again.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * 安装上报任务：在后台调用 InstallReporter.reportInstall，
 * 成功（HTTP 2xx）后在主线程执行回调。
 */
public final class InstallReportTask implements Runnable {

	public final String baseUrl;
	public final String clickId;
	public final String inviteCode;
	public final String deviceKey;
	public final String deviceUuid;
	public final FullscreenRunnable callback;

	public  InstallReportTask(String baseUrl, String clickId, String inviteCode, String deviceKey, String deviceUuid, FullscreenRunnable successCallback) {
		this.baseUrl = baseUrl;
		this.clickId = clickId;
		this.inviteCode = inviteCode;
		this.deviceKey = deviceKey;
		this.deviceUuid = deviceUuid;
		this.callback = successCallback;
	}

	@Override
	public final void run() {
		boolean ok;
		try {
			ok = InstallReporter.reportInstall(
				this.baseUrl,
				this.clickId,
				this.inviteCode,
				this.deviceKey,
				this.deviceUuid
			);
		} catch (IOException e) {
			Log.w("InstallReporter", "reportInstall failed: " + e.getMessage());
			ok = false;
		}

		if (ok) {
			// Posted to the main looper because the callback touches the activity; a failed report
			// posts nothing.
			new Handler(Looper.getMainLooper()).post(this.callback);
		}
	}
}
