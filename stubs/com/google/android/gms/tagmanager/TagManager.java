/*
 * Stand-in for Google Tag Manager (not served by any registry here): loads the default container
 * from the app's raw resource (plain JSON, see Container) and hands it over on the main thread.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class TagManager {

	private static TagManager instance;

	private final Context context;
	private final DataLayer dataLayer = new DataLayer();

	private TagManager(Context context) {
		this.context = context;
	}

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager(context.getApplicationContext());
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	/** Hits are sent by the app's own tracking agent as tags fire: nothing is queued here. */
	public void dispatch() {
	}

	public PendingResult<ContainerHolder> loadContainerPreferNonDefault(final String containerId, final int defaultContainerResourceId) {
		return new PendingResult<ContainerHolder>() {
			@Override
			public void setResultCallback(final ResultCallback<ContainerHolder> callback, long time, TimeUnit unit) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(load(containerId, defaultContainerResourceId));
					}
				});
			}
		};
	}

	private ContainerHolder load(String containerId, int resourceId) {
		try {
			InputStream in = context.getResources().openRawResource(resourceId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			Container container = new Container(new JSONObject(out.toString("UTF-8")), dataLayer);
			synchronized (dataLayer) {
				dataLayer.containers.put(containerId, container);
			}
			return new ContainerHolder(container, new Status(true));
		} catch (Exception e) {
			return new ContainerHolder(new Container(new JSONObject(), dataLayer), new Status(false));
		}
	}
}
