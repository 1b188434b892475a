/*
 * Checks MCC lookups in MccUtil, a row table searched by code or by country name in any letter
 * case, and in MccUtils, a built-in map. It also checks that both tables agree on every row.
 */
package com.evvilio.util.location;

import static org.junit.Assert.*;

import org.junit.Test;

public class MccTest {

	@Test
	public void lookupsFromTable() {
		assertEquals("cn", MccUtil.getISO("460"));
		assertEquals("jp", MccUtil.getISO("Japan"));
		assertNull(MccUtil.getISO("999"));
		// Rows are tab-separated, with the code first, the ISO code second and the country name
		// fourth. The two-argument form matches column 1, the ISO code.
		assertTrue(MccUtil.getCountryInfo("JAPAN").contains("440\tjp\t81\tJapan"));
		assertEquals("Germany", MccUtil.getCountryInfo(1, "de").get(0)[3]);
		assertEquals(MccUtils.INSTANCE.mcc2Iso.size(), MccUtil.rowList.size());
		for (String[] row : MccUtil.rowList) {
			// row[0] is the assertion message, so a mismatch names the code that differs.
			assertEquals(row[0], MccUtils.getISO(row[0]), row[1]);
		}
	}

	@Test
	public void builtInTable() {
		assertEquals("cn", MccUtils.getISO(460));
		assertEquals("mq", MccUtils.getISO("340"));
		assertNull(MccUtils.getISO((String) null));
	}

	@Test
	public void externalFileAfterBundledTable() throws Exception {
		java.io.File f = java.io.File.createTempFile("mcc", ".txt");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), "998\tzz\t0\tTestland\n".getBytes("UTF-8"));
		int n = MccUtil.rowList.size();
		// init appends the file's rows after the bundled ones.
		MccUtil.init(f.getPath());
		try {
			assertEquals("zz", MccUtil.getISO("998"));
			assertEquals("zz", MccUtil.getISO("Testland"));
		} finally {
			// Trims both lists back to their old size so later tests, including the size
			// comparison with MccUtils, see only the bundled table.
			MccUtil.rowList.subList(n, MccUtil.rowList.size()).clear();
			MccUtil.lineList.subList(n, MccUtil.lineList.size()).clear();
		}
	}
}
