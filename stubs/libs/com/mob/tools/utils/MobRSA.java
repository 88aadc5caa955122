/*
 * Stand-in for the SDK maker's MobRSA (its own library): textbook RSA, the data read as an
 * unsigned number and raised to the exponent modulo the modulus.
 */
package com.mob.tools.utils;

import java.math.BigInteger;

public class MobRSA {
	private final int keySize;

	public MobRSA(int keySize) {
		this.keySize = keySize;
	}

	/** The data must be a smaller number than the modulus; the result fills keySize bits. */
	public byte[] encode(byte[] data, BigInteger modulus, BigInteger exponent) {
		byte[] number = new BigInteger(1, data).modPow(exponent, modulus).toByteArray();
		byte[] block = new byte[keySize / 8];
		int length = Math.min(number.length, block.length);
		System.arraycopy(number, number.length - length, block, block.length - length, length);
		return block;
	}
}
