/*
 * Hashes a string with MD5 over its GBK-encoded bytes and returns the 16-byte digest as 32
 * lowercase hex characters, or an empty string if the algorithm or charset is unavailable.
 */
package com.lanlalor.cyclingworld.until;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataUtils {
	public static String getMD5Hash(String password) {
		String result="";
		StringBuilder stringBuilder = new StringBuilder();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(password.getBytes("GBK"));      //  生成它的128位的哈希值
			byte[] bytes = messageDigest.digest();
			for (byte b : bytes) {
				// %02x pads each byte and prints it as unsigned, so 10 gives 0a and -1 gives ff.
				stringBuilder.append(String.format("%02x", b));
			}
			result=stringBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return result;
	}
}
