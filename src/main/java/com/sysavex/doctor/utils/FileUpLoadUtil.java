/*
 * Sends one file as a multipart/form-data POST over HttpURLConnection and returns the response
 * body as UTF-8 text, or null after an IOException. The body is one part named "file" between the
 * boundary lines, with the file's bytes copied in 8 KB chunks.
 */
package com.sysavex.doctor.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class FileUpLoadUtil {

	/**
	 * Synchronous multipart/form-data POST of one file in the part "file". Blocks, so call it from
	 * a worker thread.
	 *
	 * @return the response body, or null when the request failed
	 */
	public static String uploadFile(File file, String url) {
		// A random UUID as boundary is very unlikely to occur inside the file's bytes.
		String boundary = UUID.randomUUID().toString();
		// Guessed from the extension, e.g. "photo.jpg" gives "image/jpeg"; an unknown extension
		// falls back to application/octet-stream.
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			// Written as UTF-8 bytes because writeBytes keeps only the low byte of each char,
			// which would garble a non-ASCII file name.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n")
					.getBytes("UTF-8"));
			out.writeBytes("Content-Type: " + contentType + "\r\n\r\n");
			InputStream fileIn = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = fileIn.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			fileIn.close();
			// The boundary with a trailing "--" closes the multipart body.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			out.close();

			// For an error status HttpURLConnection throws an IOException here, so the method
			// returns null instead of the error body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
