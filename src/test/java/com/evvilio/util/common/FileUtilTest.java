/*
 * Tests FileUtil's directory creation, line and text writing, reading back through paths and
 * streams, properties loading, and decoding with a given charset.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void writeAndReadBack() throws Exception {
		File dir = Files.createTempDirectory("fu").toFile();
		String sub = dir + "/a/b";
		assertTrue(FileUtil.mkdirs(sub));
		// mkdirs reports false when the directory already exists.
		assertFalse(FileUtil.mkdirs(sub));
		String lines = sub + "/lines.txt";
		FileUtil.writeLines(lines, Arrays.asList("one", "two"));
		assertEquals(Arrays.asList("one", "two"), FileUtil.getLines(lines));
		assertEquals(Arrays.asList("one", "two"), FileUtil.getLines(new FileInputStream(lines)));
		// About 30 KB of text, far more than one short line, to check that fromFile returns the
		// whole content.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 3000; i++) {
			big.append("line ").append(i).append('\n');
		}
		String text = sub + "/big.properties";
		FileUtil.write(text, big + "key = value\n");
		// Carriage returns are stripped before comparing, so only the line text matters and not
		// which line ending fromFile uses.
		assertEquals(big + "key = value\n", FileUtil.fromFile(text).replace("\r", ""));
		// load reads the file as properties, and the spaces around "=" are not kept in the value.
		assertEquals("value", FileUtil.load(text).getProperty("key"));
	}

	@Test
	public void fromFileDecodesWithGivenCharset() throws Exception {
		File f = File.createTempFile("fut", ".txt");
		// Chinese text stored as GBK bytes only reads back correctly when that charset is passed.
		Files.write(f.toPath(), "\u4e2d\u6587".getBytes(FileUtil.GBK));
		assertEquals("\u4e2d\u6587", FileUtil.fromFile(f.getPath(), FileUtil.GBK));
	}
}
