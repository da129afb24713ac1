/*
 * Stand-in server (see StubServer): the file upload servlet. A multipart POST with a file part
 * stores the file and replies {filePath, fileId, suffix}; a POST with operatedType=delete, fileId
 * and filePath deletes the stored file and replies "ok" ("fail" when there is none).
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadRoutes {

	public static void register(final StubServer server) {
		server.route("/servlet/upload", req -> {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			parts(req, fields, files);
			if ("delete".equals(fields.get("operatedType"))) {
				JSONObject file = server.find("uploads", "fileId", fields.get("fileId"));
				if (file == null || !(file.getString("filePath") + file.getString("fileId") + file.getString("suffix"))
						.equals(fields.get("filePath"))) {
					return "fail";
				}
				server.list("uploads").remove(file);
				return "ok";
			}
			if (files.isEmpty()) {
				return "-1";
			}
			Map.Entry<String, byte[]> part = files.entrySet().iterator().next();
			String name = part.getKey();
			JSONObject file = new JSONObject(true);
			file.put("filePath", "upload/");
			file.put("fileId", server.newId("F"));
			file.put("suffix", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
			JSONObject stored = (JSONObject) file.clone();
			stored.put("content", Base64.getEncoder().encodeToString(part.getValue()));
			server.list("uploads").add(stored);
			return file.toJSONString();
		});
	}

	/** Splits a multipart/form-data body into its text fields and its files (by file name). */
	private static void parts(StubServer.Request req, Map<String, String> fields, Map<String, byte[]> files) {
		String type = req.contentType == null ? "" : req.contentType;
		int at = type.indexOf("boundary=");
		if (at < 0) {
			fields.putAll(req.params);
			return;
		}
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.substring(at + "boundary=".length());
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String value = part.substring(split + 4, part.length() - 2);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				files.put(fileName, value.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name != null) {
				fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String name) {
		int at = head.indexOf(" " + name + "=\"");
		if (at < 0) {
			return null;
		}
		int start = at + name.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}
}
