/*
 * Holds two values in the final fields _1 and _2 and prints them as "(a,b)", the form the SortMap
 * tests compare against.
 */
package com.evvilio.util.common;

import java.io.Serializable;

/**
 * An immutable pair of two values.
 */
public class Tuple2<A, B> implements Serializable {
	public final A _1;
	public final B _2;

	public Tuple2(A _1, B _2) {
		this._1 = _1;
		this._2 = _2;
	}

	@Override
	public String toString() {
		// No space after the comma: a pair of "a" and 4 prints as "(a,4)".
		return "(" + _1 + "," + _2 + ")";
	}
}
