/*
 * Builds random strings by drawing each character from a 62-symbol alphabet with SecureRandom and
 * filling a buffer whose length is set once in the constructor.
 */
package br.com.syteto.entidade;

import java.security.SecureRandom;

/**
 * Random text of a fixed length, made of letters and digits.
 */
public class RandomString {

	private static final char[] SIMBOLOS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final SecureRandom random = new SecureRandom();
	/**
	 * The buffer is reused by every call, so two threads calling nextString at once can mix
	 * characters.
	 */
	private final char[] buf;

	public RandomString(int length) {
		if (length < 1)
			throw new IllegalArgumentException("length < 1: " + length);
		buf = new char[length];
	}

	public String nextString() {
		for (int i = 0; i < buf.length; i++)
			buf[i] = SIMBOLOS[random.nextInt(SIMBOLOS.length)];
		return new String(buf);
	}
}
