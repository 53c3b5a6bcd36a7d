/*
 * Owns one native MPS client handle and connects it to a NexPlayer; the handle is created with a
 * static singleton once the mps_jni library has loaded. Callers take getInstance() and, inside
 * synchronized(instance), build a NexConfiguration with newNexConfiguration and the four with*
 * methods. They then pass it to configureNex, which sends the client identity, device id and app
 * kind to native code before attaching the player and adapter. License events handed to
 * didReceiveLicenseResponse and willFinishPreviewing are re-posted to the main thread before they
 * reach the adapter.
 */
package com.cydara.drm.mps;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.nexstreaming.nexplayerengine.NexPlayer;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Represents one MPS client.
 */
public final class MpsContext {

	/**
	 * Marker types used only as type arguments: Y records that a NexConfiguration setting has been
	 * supplied, and N records that it has not.
	 */
	interface Bool {}
	interface Y extends Bool {}
	interface N extends Bool {}

	/**
	 * Each type parameter tracks one of the four settings. configureNex accepts only
	 * NexConfiguration<Y, Y, Y, Y>, so calling it before all four with* methods have been applied
	 * fails to compile. Instances are immutable, and every with* returns a copy.
	 */
	public static class NexConfiguration<CIO extends Bool, PLAYER extends Bool,
	                                     ADAPTER extends Bool, APPKIND extends Bool> {

		private final MpsContext ctx;
		private final Context androidContext;
		private final MpsClientIdentity cio;
		private final NexPlayer player;
		private final MpsNexAdapter adapter;
		private final MpsAppKind appKind;

		private NexConfiguration(MpsContext ctx,
		                 Context androidContext,
		                 MpsClientIdentity cio,
		                 NexPlayer player,
		                 MpsNexAdapter adapter,
		                 MpsAppKind appKind) {
			this.ctx = ctx;
			this.androidContext = androidContext;
			this.cio = cio;
			this.player = player;
			this.adapter = adapter;
			this.appKind = appKind;
		}

		/**
		 * Like the other with* methods, this requires the caller to hold the lock of the owning
		 * MpsContext; otherwise Util.ensure fails with kInitNotLockedError.
		 */
		public NexConfiguration<Y, PLAYER, ADAPTER, APPKIND> withClientIdentity(MpsClientIdentity cio) {
			Util.ensure(Thread.holdsLock(ctx), kInitNotLockedError);
			Util.ensureNotNull(cio, "cio should not be null");
			return new NexConfiguration<>(ctx, androidContext, cio, player, adapter, appKind);
		}

		public NexConfiguration<CIO, Y, ADAPTER, APPKIND> withNexPlayer(NexPlayer player) {
			Util.ensure(Thread.holdsLock(ctx), kInitNotLockedError);
			Util.ensureNotNull(player, "player should not be null");
			return new NexConfiguration<>(ctx, androidContext, cio, player, adapter, appKind);
		}

		public NexConfiguration<CIO, PLAYER, Y, APPKIND> withNexAdapter(MpsNexAdapter adapter) {
			Util.ensure(Thread.holdsLock(ctx), kInitNotLockedError);
			Util.ensureNotNull(adapter, "adapter should not be null");
			return new NexConfiguration<>(ctx, androidContext, cio, player, adapter, appKind);
		}

		public NexConfiguration<CIO, PLAYER, ADAPTER, Y> withAppKind(MpsAppKind appKind) {
			Util.ensure(Thread.holdsLock(ctx), kInitNotLockedError);
			Util.ensureNotNull(appKind, "appKind should not be null");
			return new NexConfiguration<>(ctx, androidContext, cio, player, adapter, appKind);
		}
	}

	private static final String TAG = MpsContext.class.getName();
	private static final String kInitNotLockedError = "MpsContext's configuration is not thread safe" +
			" - You should run it inside a synchronized(mpsContext) block.";

	static {
		// The library loads in this static block, which comes before the instance field below, so
		// the natives are bound before new MpsContext() calls newNative.
		System.loadLibrary("mps_jni");
	}

	/**
	 * The main-looper handler lets adapter callbacks run on the UI thread whatever thread reports
	 * them.
	 */
	static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private static MpsContext instance = new MpsContext();

	/**
	 * Native handle; finalizeInternal sets it to 0 after deleting it, so a second call does not
	 * delete the handle again.
	 */
	private long thizNative = newNative();

	private native static long newNative();

	private void finalizeInternal() {
		if (thizNative != 0) {
			deleteNative(thizNative);
			thizNative = 0;
		}
	}

	@Override
	public void finalize() throws Throwable {
		finalizeInternal();
		super.finalize();
	}

	private native static boolean deleteNative(long thiz);

	private native static String loadDeviceIdOrGenerateNative(Context context);

	private native static void setClientIdentityNative(long thiz,
	                                                   String username,
	                                                   String deviceId,
	                                                   String deviceModel,
	                                                   String systemVersion);

	private native static void setAppKindReprNative(long thiz,
	                                                String appKindRepr);

	private native static int attachNexPlayerNative(long thiz,
	                                                Context androidContext,
	                                                NexPlayer player,
	                                                MpsNexAdapter adapter);

	private native static void willChangeVideoNative(long thiz, String playlist);

	/**
	 * Hands the playlist straight to the native client and, unlike configuration, does not check
	 * for the lock.
	 */
	public void willChangeVideo(final String playlist) {
		willChangeVideoNative(this.thizNative, playlist);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static String generateDeviceId(Context context) {
		String res;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			res = "ANDROID_ID:" + Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} else {
			res = "UUID:" + UUID.randomUUID().toString();
		}
		return res;
	}

	private static String findProxyFor(String uri) {
		try {
			ProxySelector ps = ProxySelector.getDefault();
			List<Proxy> proxies = ps.select(URI.create(uri));
			for (Proxy proxy : proxies) {
				if (proxy.type() == Proxy.Type.HTTP) {
					String s = proxy.address().toString();
					// Strip the "hostname/" prefix of the socket address
					int sepIx = s.indexOf('/');
					if (sepIx != -1) {
						s = s.substring(sepIx + 1);
					}
					return s;
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "findProxyFor", e);
		}

		return null;
	}

	/**
	 * The code and preview length are captured as final values and converted on the main thread; a
	 * preview of 0 ms becomes a shadow with a null duration.
	 */
	private static void didReceiveLicenseResponse(final MpsNexAdapter adapter,
	                                              final int responseCode,
	                                              final long mbPreviewMs) {
		postOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.didReceiveLicenseResponse(
						MpsResult.Convert.fromCode(responseCode),
						MpsLicenseShadow.fromPreviewDuration(mbPreviewMs));
			}
		});
	}

	private static void willFinishPreviewing(final MpsNexAdapter adapter,
	                                         final long previewMs) {
		postOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.willFinishPreviewing(previewMs);
			}
		});
	}

	/**
	 * Handler.post returns false when the main looper is quitting, and this method turns that into
	 * an unchecked exception instead of silently dropping the callback.
	 */
	private static void postOnUiThread(Runnable r) {
		if (!uiHandler.post(r)) {
			throw new RuntimeException("Failed to post to main thread: MainLooper is exiting?");
		}
	}

	public static MpsContext getInstance() {
		return instance;
	}

	/**
	 * Synchronized on the class rather than the instance, so it serialises only with other
	 * getDeviceId calls.
	 */
	public synchronized static String getDeviceId(Context context) {
		return loadDeviceIdOrGenerateNative(context);
	}

	public NexConfiguration<N, N, N, N> newNexConfiguration(Context androidContext) {
		Util.ensure(Thread.holdsLock(this), kInitNotLockedError);
		Util.ensureNotNull(androidContext, "androidContext should not be null");
		return new NexConfiguration<N, N, N, N>(
				this, androidContext, null, null, null, null);
	}

	/**
	 * Must run while holding this instance's lock. It sets the identity (with the loaded or
	 * generated device id), then the app kind, then attaches the player. Only the attach call's
	 * native code becomes the returned MpsResult, and 0 gives Success.
	 */
	public MpsResult configureNex(NexConfiguration<Y, Y, Y, Y> config) {
		Util.ensure(Thread.holdsLock(this), kInitNotLockedError);
		String deviceId = loadDeviceIdOrGenerateNative(config.androidContext);
		setClientIdentityNative(this.thizNative,
				config.cio.username, deviceId,
				config.cio.deviceModel, config.cio.systemVersion);
		setAppKindReprNative(this.thizNative, config.appKind.getRepr());
		int res = attachNexPlayerNative(this.thizNative,
				config.androidContext, config.player, config.adapter);
		return MpsResult.Convert.fromCode(res);
	}

}
