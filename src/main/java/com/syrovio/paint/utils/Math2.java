package com.syrovio.paint.utils;

public class Math2 {

	/**
	 * Remainder of value by modulus in 0..modulus-1, also for a negative value (-1 by 5 gives 4).
	 * A modulus of 0 (no images yet) gives 0.
	 */
	public static int computeRemainder(int value, int modulus) {
		if (modulus == 0) {
			return 0;
		}
		// Java's % keeps the sign of value, so a negative remainder is moved up by one modulus.
		int remainder = value % modulus;
		return remainder < 0 ? remainder + modulus : remainder;
	}
}
