/*
 * Computes MD5, SHA-1 and SHA-256 digests, each returned either as raw bytes or as hex text
 * through CommonUtil.bytesArrayToHexString. The MD5 methods take a String and encode it with the
 * shared ENCODING field before hashing, while the SHA methods hash the given bytes as they are.
 * Each call obtains its own MessageDigest, so no digest state is shared between calls.
 */
package com.cydara.util.hash;

import com.cydara.util.common.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
	public static final String MD5 = "MD5";
	public static final String UTF8 = "UTF-8";
	public static final String SHA1 = "SHA-1";	
	public static final String SHA256 = "SHA-256";
	/**
	 * Public and reassignable; the MD5 methods read it on every call, so changing it changes the
	 * digest of any text whose bytes differ between charsets, such as non-ASCII characters.
	 */
	public static String ENCODING = UTF8;
	
	public static String getMD5Hash(String input) {
		String hash = "";
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance(MD5);
			// Both exceptions are swallowed, so an unavailable algorithm or encoding yields the
			// empty string set above rather than an error.
			byte[] messageDigest = md5.digest(input.getBytes(ENCODING));
			hash = CommonUtil.bytesArrayToHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {

		} catch(UnsupportedEncodingException e) {
			
		}
		return hash;
	}
	
	public static byte[] getMD5HashBytes(String input) {
		byte[] hash = null;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance(MD5);
			hash = md5.digest(input.getBytes(ENCODING));
		} catch (NoSuchAlgorithmException e) {

		} catch(UnsupportedEncodingException e) {
			
		}
		// Here the same failures yield null instead.
		return hash;
	}
	
	public static String getSHA1Hash(byte[] input) {
		MessageDigest md = null;
		byte[] output = null;
		try {
			md = MessageDigest.getInstance(SHA1);
			md.update(input);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		output = md.digest();
		return CommonUtil.bytesArrayToHexString(output);
	}
	
	public static byte[] getSHA1HashBytes(byte[] input) {
		MessageDigest md = null;
		byte[] output = null;
		try {
			md = MessageDigest.getInstance(SHA1);
			md.update(input);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		output = md.digest();
		return output;
	}
	
	public static String getSHA256Hash(byte[] input) {
		MessageDigest md = null;
		byte[] output = null;
		try {
			md = MessageDigest.getInstance(SHA256);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			md.update(input);
			output = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CommonUtil.bytesArrayToHexString(output);
	}
	
	public static byte[] getSHA256HashBytes(byte[] input) {
		MessageDigest md = null;
		byte[] output = null;
		try {
			md = MessageDigest.getInstance(SHA256);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			md.update(input);
			output = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
}
