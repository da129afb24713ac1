/*
 * Tests ServiceUtil's file upload and delete against the test server's upload servlet. An upload
 * returns the server's JSON reply, and that same reply string is what delFile takes to find the
 * stored file. A missing local file is expected to give "-1" without any request being sent.
 */
package com.alsabex.nj.ntsjfw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alsabex.nj.ntsjfw.SjfwTestCase;
import com.alsabex.nj.ntsjfw.activity.login.Login;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** File upload and delete through the stand-in server's upload servlet. */
public class ServiceUtilTest extends SjfwTestCase {

	@Test
	public void uploadedFileIsStoredAndDeleted() throws Exception {
		open(Login.class, new Intent(app, Login.class));
		File file = File.createTempFile("report", ".xml");
		Files.write(file.toPath(), "<sb>苏货1001</sb>".getBytes("UTF-8"));
		// The reply carries fileId and the file's suffix, taken from the name's extension.
		String reply = ServiceUtil.upLoadFile(file.getAbsolutePath());
		String fileId = JSON.parseObject(reply).getString("fileId");
		assertEquals(".xml", JSON.parseObject(reply).getString("suffix"));
		assertEquals(1, server.findAll("uploads", "fileId", fileId).size());
		// The first delete removes the stored record and returns true; the repeat finds nothing
		// left to delete and returns false.
		assertTrue(ServiceUtil.delFile(reply));
		assertNull(server.find("uploads", "fileId", fileId));
		assertFalse(ServiceUtil.delFile(reply));
		// a delete that can't reach the server has failed
		reply = ServiceUtil.upLoadFile(file.getAbsolutePath());
		// With the server stopped, delFile is expected to return false instead of throwing.
		server.stop();
		assertFalse(ServiceUtil.delFile(reply));
	}

	@Test
	public void missingFileIsNotSent() {
		open(Login.class, new Intent(app, Login.class));
		assertEquals("-1", ServiceUtil.upLoadFile("/no/such/file.xml"));
		assertNull(server.last("/servlet/upload"));
	}
}
