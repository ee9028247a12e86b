/*
 * Sends one file to a URL as a single-part multipart POST built by hand, then reads the whole
 * answer body as UTF-8 text.
 */
package com.norranex.tools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadUtil {

	private static final String TAG = "UploadUtil";
	/**
	 * Ten seconds, applied separately to connecting and to each read.
	 */
	private static final int TIME_OUT = 10 * 1000;
	private static final String CHARSET = "utf-8";

	/**
	 * Posts the file as multipart/form-data, field "file", with the file's own name. Returns the
	 * server's answer (the stored photo's path) trimmed when it answers 200, null otherwise.
	 */
	public static String uploadFile(File file, String requestURL) {
		if (file == null || !file.exists()) {
			return null;
		}
		// A fresh random boundary for each upload, so it is unlikely to occur inside the file
		// bytes.
		String boundary = UUID.randomUUID().toString();
		String prefix = "--";
		String lineEnd = "\r\n";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(requestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			sb.append(prefix).append(boundary).append(lineEnd);
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(lineEnd);
			sb.append("Content-Type: application/octet-stream; charset=").append(CHARSET)
					.append(lineEnd);
			// The empty line ends the part headers, and the file bytes follow right after it.
			sb.append(lineEnd);
			dos.write(sb.toString().getBytes(CHARSET));

			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			is.close();
			// The CRLF closes the file bytes, and the boundary followed by a trailing -- is the
			// body's closing delimiter.
			dos.write(lineEnd.getBytes(CHARSET));
			dos.write((prefix + boundary + prefix + lineEnd).getBytes(CHARSET));
			dos.flush();
			dos.close();

			// The output stream is closed first, because reading the code completes the request.
			int res = conn.getResponseCode();
			Log.e(TAG, "response code:" + res);
			if (res != 200) {
				return null;
			}
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reuses the upload buffer and len to read the answer.
			while ((len = input.read(bytes)) != -1) {
				out.write(bytes, 0, len);
			}
			input.close();
			// Trimmed so that surrounding whitespace or a trailing newline from the server does
			// not become part of the returned path.
			String result = new String(out.toByteArray(), CHARSET).trim();
			Log.e(TAG, "result : " + result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return and exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
