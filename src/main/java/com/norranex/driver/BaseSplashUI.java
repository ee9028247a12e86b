/*
 * Downloads an update package and hands it to the system installer. showUpdateProgress opens a
 * dialog that cannot be cancelled, with a 0–100 bar. It then fixes the target file and starts a
 * worker thread that runs downloadApk. The worker writes the response body to that file and
 * reports back only through updateHandler. The shared progress field is written by the worker and
 * read by the handler on DOWN_UPDATE. DOWN_OVER closes the dialog and installs, and DOWN_FAIL
 * closes it and shows a toast. apkFile must be set before the thread starts, because both the
 * download and the install read it.
 */
package com.norranex.driver;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norranex.tools.CONSTANTS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Splash base: downloads the newer package when the user chooses to update, then hands it to the
 * system installer.
 */
public class BaseSplashUI extends CommonActivity {

	/** Where the downloaded package is written, under external storage. */
	public static final String APK_NAME = "norranex-driver.apk";

	/**
	 * Codes the worker posts to updateHandler; each one maps to one case of its switch.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private AlertDialog updateDialog;
	private ProgressBar pb_update;
	private int progress;
	private File apkFile;

	/**
	 * Main-thread side of the download: moves the bar, and at the end closes the dialog and
	 * starts the install (or shows a toast when the download failed).
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				pb_update.setProgress(progress);
				break;
			case DOWN_OVER:
				updateDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				updateDialog.dismiss();
				Toast.makeText(getApplicationContext(), "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Shows the update_progress view in a dialog and downloads CONSTANTS.APK_URL on a thread to
	 * external storage's norranex-driver.apk.
	 */
	public void showUpdateProgress() {
		View v = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
		pb_update = (ProgressBar) v.findViewById(R.id.pb_update);
		pb_update.setMax(100);
		pb_update.setProgress(0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setView(v);
		builder.setCancelable(false);
		updateDialog = builder.create();
		updateDialog.show();

		// Set before the thread starts, so downloadApk writes to the same file that installApk
		// later reads; a file already there under that name is overwritten.
		apkFile = new File(Environment.getExternalStorageDirectory(), APK_NAME);

		new Thread() {
			public void run() {
				downloadApk();
			}
		}.start();
	}

	private void downloadApk() {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(CONSTANTS.APK_URL));
			// Only a 200 answer that has a body gets written. Any other status, a null entity or
			// an exception falls through to the DOWN_FAIL post at the end.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					long count = 0;
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// A length of -1 (unknown) or 0 skips the percentage instead of dividing
						// by it. For example, 500,000 of 2,000,000 bytes gives 25.
						if (length > 0) {
							progress = (int) (count * 100 / length);
							updateHandler.sendEmptyMessage(DOWN_UPDATE);
						}
					}
					fos.close();
					is.close();
					// Forces the bar to full even when the length was unknown, before DOWN_OVER
					// closes the dialog.
					progress = 100;
					updateHandler.sendEmptyMessage(DOWN_UPDATE);
					updateHandler.sendEmptyMessage(DOWN_OVER);
					// Returning here skips the DOWN_FAIL post; the finally block still shuts down
					// the connection manager.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		updateHandler.sendEmptyMessage(DOWN_FAIL);
	}

	/**
	 * Asks the system to install the downloaded package.
	 */
	private void installApk() {
		// A missing file ends the install silently, with no message to the user.
		if (!apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
