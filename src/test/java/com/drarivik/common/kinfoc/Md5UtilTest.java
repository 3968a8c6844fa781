package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The digests AssetCopier compares: a file's and an asset stream's. */
public class Md5UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aFileAndAStreamOfTheSameBytesHaveTheSameDigest() throws Exception {
		// The MD5 of these bytes starts with a zero digit.
		byte[] data = "line 3\n".getBytes("UTF-8");
		File file = folder.newFile("copied.txt");
		Files.write(file.toPath(), data);
		assertEquals(Md5Util.md5OfStream(new ByteArrayInputStream(data)), Md5Util.md5OfFile(file));
	}
}
