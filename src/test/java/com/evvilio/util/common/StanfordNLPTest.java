/*
 * Checks that StanfordNLP reduces words to their lemma and answers from its sortMap cache before
 * any lemmatizing.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class StanfordNLPTest {

	@Test
	public void lemmaAndCache() {
		assertEquals("run", StanfordNLP.getNormalizedWord("running"));
		assertEquals("mouse", StanfordNLP.getNormalizedWord("mice"));
		StanfordNLP.sortMap.put("geese", "cached");
		// The cached value wins over the real lemma, which shows the cache is read first.
		assertEquals("cached", StanfordNLP.getNormalizedWord("geese"));
	}
}
