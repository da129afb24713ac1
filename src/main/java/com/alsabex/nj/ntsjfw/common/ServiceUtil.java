/*
 * Sends files and delete requests to a remote upload servlet through PostFile.post, and hands back
 * the raw response text or a success flag. upLoadFile(String) checks that the path exists before
 * passing a File to upLoadFile(File), which posts it to SjfwConstant.fileRequestUrl.
 * delFile(String) takes the JSON text an upload returned, rebuilds the file's relative path from
 * it and passes that to delFile(fileId, path), which posts a delete operation. IsNull is the
 * blank-string test used before parsing.
 */
package com.alsabex.nj.ntsjfw.common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtil {
	
	private final static String fileRequestUrl="http://203.0.113.3:8088"
			+"/sjjr/servlet/upload";

	/**
	 * 上传文件
	 * 
	 * @param path 文件全路径
	 * @return
	 */
	public static String upLoadFile(String path) {
		if (!isFileExist(path)) {
			// "-1" is also the value upLoadFile(File) treats as a failed upload, so callers can
			// check one code for a missing file and for a rejected one.
			return "-1";
		}

		return upLoadFile(new File(path));
	}

	public static boolean isFileExist(String path) {

		return new File(path).exists();
	}

	public static String upLoadFile(File file) {
		// Stays empty when post throws, so an exception yields "" rather than "-1".
		String responseResult = "";
		Map<String, File> mapfile = new HashMap<String, File>();
		Map<String, String> params = new HashMap<String, String>();
		// The file is sent under the form field "test", with no other parameters.
		mapfile.put("test", file);
		try {
			responseResult = PostFile.post(SjfwConstant.fileRequestUrl,
					params, mapfile);
			System.out.println("responseResult--->" + responseResult);
			if (responseResult.equals("-1")) {
				System.out.println("上传失败！");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseResult;
	}

	/**
	 * 删除文件
	 * 
	 * @param fileId
	 *            文件ID
	 * @param fileRelativePath
	 *            文件相对路径
	 * @return 标志，是否删除成功
	 */
	public static boolean delFile(String fileId, String fileRelativePath) {

		// The flag starts true; a completed response other than "ok", or an exception, yields
		// false.
		boolean flag = true;
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", "");
		params.put("operatedType", "delete");
		params.put("fileId", fileId);
		params.put("filePath", fileRelativePath);
		try {
			String responseResult = PostFile.post(
					SjfwConstant.fileRequestUrl, params, null);
			System.out.println("responseResult--->" + responseResult);
			if (!responseResult.equals("ok")) {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public static boolean delFile(String responseResult) throws JSONException {
		boolean flag = false;
		// Text that does not start with "{", such as a failed upload's "-1", returns false without
		// sending any request.
		if (!ServiceUtil.IsNull(responseResult)
				&& responseResult.startsWith("{")) {
			JSONObject resultobj = new JSONObject(responseResult);
			// getString throws JSONException when a key is missing, and that exception reaches the
			// caller.
			String filePath = resultobj.getString("filePath");
			String fileId = resultobj.getString("fileId");
			String suffix = resultobj.getString("suffix");// 文件后缀，如.xml格式
			// No separator is added: filePath "a/b/", fileId "7" and suffix ".xml" give
			// "a/b/7.xml", so any slash has to come from filePath.
			String fileRelativePath=filePath+fileId+suffix;			
			flag=ServiceUtil.delFile(fileId,fileRelativePath);
		}

		return flag;
	}
	
	/**
	 * 处理常见空字符情况<br/>
	 * 1. 字符是否为NULL<br/>
	 * 2. 去除空格以后为空字符<br/>
	 * 
	 * @param strIn
	 *            输入字符串
	 * @return
	 */
	public static boolean IsNull(String strIn) {
		// Whitespace-only text counts as empty: "  " trims to "" and returns true.
		return strIn == null || "".equals(strIn.trim());
	}
	
}
