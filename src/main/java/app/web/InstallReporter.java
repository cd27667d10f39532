/*
 * Sends a one-time install report as a form-encoded POST and reports whether the server answered
 * with a 2xx code. appendParam builds the body one name=value pair at a time, and the shared
 * single-thread executor keeps reports off the main thread and runs them one after another.
 */
package app.web;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安装上报
 * <p>
 * POST {@code {baseUrl}/addons/dramas/user/reportInstall}，form body 字段：
 * {platform: "Android-App", click_id, invite_code, device_uuid, device_key}。
 * <p>
 * 成功判定：HTTP 2xx。
 */
public abstract class InstallReporter {

	/**
	 * One worker thread, so queued reports run in order and never in parallel.
	 */
	public static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Adds '&' only when the builder already has content, so the first pair has no separator, for
	 * example "platform=Android-App&click_id=abc". The value must not be null, which is why
	 * callers replace null with "".
	 */
	public static void appendParam(StringBuilder sb, String name, String value) {
		if (sb.length() > 0) {
			sb.append('&');
		}
		try {
			// UTF-8 is a charset every Java platform must support, so the exception branch below
			// is not reached in practice.
			sb.append(URLEncoder.encode(name, "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return true 表示 HTTP 响应码为 2xx
	 */
	public static boolean reportInstall(String baseUrl, String clickId, String inviteCode, String deviceKey, String deviceUuid) throws IOException {
		// Strips a single trailing slash so that "base/" plus the path does not produce a double
		// slash.
		String base = baseUrl.replaceAll("/$", "");
		String endpoint = base + "/addons/dramas/user/reportInstall";

		URL url = new URL(endpoint);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Both connecting and reading give up after 15 seconds and throw, which the calling task
		// counts as failure.
		conn.setConnectTimeout(15_000);
		conn.setReadTimeout(15_000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

		StringBuilder body = new StringBuilder();
		appendParam(body, "platform", "Android-App");
		// Null arguments become empty strings, so all five fields are always sent.
		appendParam(body, "click_id", clickId != null ? clickId : "");
		appendParam(body, "invite_code", inviteCode != null ? inviteCode : "");
		appendParam(body, "device_uuid", deviceUuid != null ? deviceUuid : "");
		appendParam(body, "device_key", deviceKey != null ? deviceKey : "");

		byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
		// A fixed length taken from the byte count sets Content-Length and lets the body stream
		// without being buffered.
		conn.setFixedLengthStreamingMode(payload.length);
		int code;
		try {
			// The stream is closed before the response code is read.
			try (BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream())) {
				out.write(payload);
				out.flush();
			}

			code = conn.getResponseCode();
		} finally {
			// Disconnects even if writing or reading the code throws; the IOException still
			// propagates to the caller.
			conn.disconnect();
		}
		Log.d("InstallReporter", "reportInstall HTTP " + code + " -> " + endpoint);
		// The range 200 to 299 counts as success, so 204 returns true and 302 returns false.
		return code >= 200 && code < 300;
	}

}
