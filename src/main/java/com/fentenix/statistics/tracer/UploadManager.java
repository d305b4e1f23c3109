package com.fentenix.statistics.tracer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fentenix.common.AppEnv;
import com.fentenix.common.config.PreferenceRegistry;
import com.fentenix.statistics.exception.ExceptionTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the logs to the URL kept under "upload_url" in the statistics preferences.
 */
public final class UploadManager {
	public static final int STATISTICS_LOG = 1;

	/**
	 * Off the handler's thread, posts each non-empty log (the tracer's and the exception log), then
	 * sends the handler FileTracer's upload-success or upload-fail message.
	 */
	public static void startUpload(int type, final Handler handler) {
		// The network work gets its own thread because Android refuses network calls on the main
		// thread.
		new Thread("fentenix.statistics.Upload") {
			@Override
			public void run() {
				// && stops at the first failure: the exception log is sent only after the tracer's
				// log went through, and success needs both.
				boolean ok = post(StatisticsTracer.getLogFile()) && post(ExceptionTracer.getInstance().getLogFile());
				handler.sendEmptyMessage(ok ? FileTracer.MSG_UPLOAD_SUCCESS : FileTracer.MSG_UPLOAD_FAIL);
			}
		}.start();
	}

	/** True when the log is empty or the server took it with a 2xx answer. */
	private static boolean post(File log) {
		// An absent or empty log counts as sent, so an idle app still reports success.
		if (log == null || log.length() == 0) {
			return true;
		}
		String url = AppEnv.getContext().getSharedPreferences(PreferenceRegistry.PREFERENCES_NAME,
				Context.MODE_PRIVATE).getString("upload_url", null);
		// With no URL stored, nothing is sent and the upload counts as failed.
		if (url == null) {
			return false;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Streams in 4 KB pieces, so a large log is never held whole in memory.
			try (OutputStream out = connection.getOutputStream(); FileInputStream in = new FileInputStream(log)) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			// This waits for the server's answer; only 200 to 299 counts.
			int status = connection.getResponseCode();
			connection.disconnect();
			return status >= 200 && status < 300;
		} catch (Exception e) {
			Log.e("UploadManager", "upload of " + log + " failed", e);
			return false;
		}
	}
}
