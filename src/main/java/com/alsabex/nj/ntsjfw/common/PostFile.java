/*
 * Sends a multipart/form-data POST. Each text parameter and then each file becomes one part,
 * separated by a random boundary, and the body ends with the closing boundary. The reply is read
 * in full: a 200 status returns the body decoded as UTF-8, and any other status returns "-1".
 * Connection and I/O errors are thrown to the caller.
 */
package com.alsabex.nj.ntsjfw.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 方式提交表单参数和文件
 */
public class PostFile {
	private static final String LINE_END = "\r\n";

	public static String post(String url, Map<String, String> params, Map<String, File> files)
			throws Exception {
		// A random UUID as the boundary makes it unlikely to appear inside the values or the file
		// bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read each have an eight-second limit; running out surfaces as an exception
		// from this method.
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(8000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each part is: the dashes and boundary, the headers, a blank line, the value,
				// then CRLF, all encoded as UTF-8; names and values are written as given.
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ entry.getValue() + LINE_END).getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + entry.getValue().getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
				// Each file is read whole into memory before it is written.
				out.write(Files.readAllBytes(entry.getValue().toPath()));
				out.write(LINE_END.getBytes("UTF-8"));
			}
		}
		// The boundary followed by "--" marks the end of the last part and of the body.
		out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
		out.flush();
		out.close();
		// A non-200 reply is still drained, from the error stream; if that stream is null the loop
		// reads nothing.
		InputStream in = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		conn.disconnect();
		return conn.getResponseCode() == 200 ? body.toString("UTF-8") : "-1";
	}
}
