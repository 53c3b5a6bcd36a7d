package com.cydara.util.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores downloaded images as JPEG files under the given folder and reads them back.
 * Called on worker threads.
 */
public class ImageProtectedManager {

	private static ImageProtectedManager instance = null;

	public static synchronized ImageProtectedManager getInstance() {
		if (instance == null) {
			instance = new ImageProtectedManager();
		}
		return instance;
	}

	public void protectJPEGImageToExternalStorage(Bitmap bitmap, String dirPath, String fileName) {
		File file = new File(dirPath, fileName);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The stored image, or null when it is missing or unreadable. */
	public Bitmap retrieveProtectedImageFromExternalStorage(String dirPath, String fileName) {
		File file = new File(dirPath, fileName);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
