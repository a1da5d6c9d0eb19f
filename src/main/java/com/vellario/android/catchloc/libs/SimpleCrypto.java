/*
 * Encrypts and decrypts strings with AES in CBC mode. encrypt draws a random 16-byte IV, and
 * getCipher derives the key from the key string the same way in both directions. Output is the IV
 * followed by the ciphertext, written as uppercase hex.
 */
package com.vellario.android.catchloc.libs;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 위치, 그룹, 초대 문자열 암호화 클래스
 * - AES/CBC/PKCS5Padding, 키는 키 문자열의 SHA-256 앞 16바이트, 결과는 IV + 암호문의 16진수 문자열
 */
class SimpleCrypto {
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Each call uses a new IV, so the same text encrypts differently every time. "abc" pads to one
	 * 16-byte block, giving 32 + 32 = 64 hex characters. Any failure returns "".
	 */
	static String encrypt(String key, String cleartext) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
			byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
			return toHex(iv) + toHex(encrypted);
		} catch (Exception e) {
			return "";
		}
	}

	// 암호문이 아니거나 다른 키의 암호문이면 빈 문자열을 돌려준다.
	static String decrypt(String key, String encrypted) {
		try {
			byte[] data = toByte(encrypted);
			// 32 bytes is the smallest valid input: the IV plus one cipher block. Bad hex also
			// throws inside and returns "".
			if (data.length < 32) {
				return "";
			}
			byte[] iv = new byte[16];
			byte[] body = new byte[data.length - 16];
			System.arraycopy(data, 0, iv, 0, 16);
			System.arraycopy(data, 16, body, 0, body.length);
			return new String(getCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(body), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher getCipher(int mode, String key, byte[] iv) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		byte[] raw = new byte[16];
		System.arraycopy(digest, 0, raw, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (byte b : buf) {
			// The mask drops sign extension: byte -1 shifts to -1, masks to 15, and prints as
			// "FF".
			result.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
		}
		return result.toString();
	}

	private static byte[] toByte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
