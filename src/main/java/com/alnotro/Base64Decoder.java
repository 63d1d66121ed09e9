/*
 * Turns Base64 text into bytes with one static call to android.util.Base64 using the DEFAULT
 * flags.
 */
package com.alnotro;

import android.util.Base64;

/**
 * Decodes the Base64 text of keys and signatures.
 */
public final class Base64Decoder {
	/**
	 * Throws IllegalArgumentException for text that is not Base64.
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
