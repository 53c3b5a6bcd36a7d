package com.cydara.crc;

import android.content.Context;

import java.util.zip.CRC32;

/**
 * Makes the value of the video list's "t" header: the CRC-32 of the time's decimal text, in
 * lowercase hex.
 */
public class CrcHelper {

	public CrcHelper(Context context) {
	}

	public String getEncryptedValue(long time) {
		CRC32 crc = new CRC32();
		crc.update(String.valueOf(time).getBytes());
		return Long.toHexString(crc.getValue());
	}
}
