/*
 * Writes a bitmap as a protected JPEG to dirPath/fileName on a background thread, run as
 * execute(dirPath, fileName). With the three-argument constructor, once the write finishes it
 * recycles the bitmap and tells the service to go on for nfId. With the one-argument constructor,
 * nothing happens after the write.
 */
package com.cydara.tvbweekly.zone.download.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cydara.tvbweekly.zone.download.service.NewBackgroundDownloadService;
import com.cydara.util.manager.ImageProtectedManager;

public class SaveFileToExternalStorageTask extends AsyncTask<String, Void, Void> {
	private NewBackgroundDownloadService newService = null;
	private Bitmap bitmap = null;
	private byte nfId;
	
	public SaveFileToExternalStorageTask(Bitmap b) {
		bitmap = b;
	}
	
	public SaveFileToExternalStorageTask(Bitmap b, NewBackgroundDownloadService s, byte id) {
		bitmap = b;
		newService = s;
		nfId = id;
	}

	@Override
	protected Void doInBackground(String... args) {
		String dirPath = args[0];
		String fileName = args[1];
		ImageProtectedManager.getInstance().protectJPEGImageToExternalStorage(bitmap, dirPath, fileName);
		return null;
	}
	
	@Override
    public void onPostExecute(Void v) {
		// The one-argument form, used by BitmapDownloaderTask, leaves the bitmap alone because
		// that bitmap is also cached and shown in a view.
		if(newService != null) {
			if(bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
			newService.next(nfId);
		}
	}
}
