/*
 * Stand-in for the SDK maker's Data (its own library): MD5 and hex text, and AES-128 with a
 * 16-byte key (ECB, PKCS5 padding). Null in gives null out.
 */
package com.mob.tools.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Data {

	public static String MD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			return byteToHex(MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")));
		} catch (Throwable t) {
			return null;
		}
	}

	public static String byteToHex(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static byte[] AES128Encode(byte[] key, String text) throws Throwable {
		return text == null ? null : AES128Encode(key, text.getBytes("utf-8"));
	}

	public static byte[] AES128Encode(byte[] key, byte[] data) throws Throwable {
		return aes(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] AES128Decode(byte[] key, byte[] data) throws Throwable {
		return aes(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Throwable {
		if (key == null || data == null) {
			return null;
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
