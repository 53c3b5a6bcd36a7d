package com.cydara.util.manager;

import java.io.File;

/**
 * File helpers for the app's storage folder (EXTERNAL_DIRECTORY/DEFAULT_STORAGE_FOLDER).
 */
public class IOManager {

	public static String EXTERNAL_DIRECTORY = null;
	public static String DEFAULT_STORAGE_FOLDER = null;

	private static IOManager instance = null;

	public static synchronized IOManager getInstance() {
		if (instance == null) {
			instance = new IOManager();
		}
		return instance;
	}

	/** Deletes the folder and all it holds; a missing folder is left alone. */
	public void removeFolder(String path) {
		deleteDirectory(new File(path));
	}

	/** Deletes a folder with its content, or a plain file; true when it is gone. */
	public boolean deleteDirectory(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return file.delete() || !file.exists();
	}

	public boolean isFileExist(String fullPath) {
		return new File(fullPath).exists();
	}

	public boolean isFileExist(String dirPath, String fileName) {
		return new File(dirPath, fileName).exists();
	}
}
