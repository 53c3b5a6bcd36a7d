/*
 * Holds the username, device model and system version that MpsContext.configureNex sends to native
 * code together with a device id. Values are gathered through an immutable builder whose type
 * parameters change from Void to String as each field is set. Because of that, buildFrom only
 * compiles once withUsername, withDeviceModel and withSystemVersion have all been called. Each
 * setter returns a new builder and leaves the old one unchanged.
 */
package com.cydara.drm.mps;

/**
 * Represents the client identity which is passed to
 * {@link MpsContext.NexConfiguration#withClientIdentity(MpsClientIdentity)}.
 */
public class MpsClientIdentity {

	public final String username;
	public final String deviceModel;
	public final String systemVersion;

	private MpsClientIdentity(String username, String deviceModel,
							  String systemVersion) {
		this.username = username;
		this.deviceModel = deviceModel;
		this.systemVersion = systemVersion;
	}

	public static Builder<Void, Void, Void> newBuilder() {
		return new Builder<>(null, null, null);
	}

	public static MpsClientIdentity buildFrom(Builder<String, String, String> b) {
		return new MpsClientIdentity(
				b.username,
				b.deviceModel,
				b.systemVersion);
	}

	public static class Builder<U, D, V> {
		private final U username;
		private final D deviceModel;
		private final V systemVersion;

		private Builder(U username, D deviceModel, V systemVersion) {
			this.username = username;
			this.deviceModel = deviceModel;
			this.systemVersion = systemVersion;
		}

		/**
		 * Unlike the other two setters, this one does not reject null, so the built identity may
		 * carry a null username.
		 */
		public Builder<String, D, V> withUsername(String username) {
			return new Builder<>(username, this.deviceModel, this.systemVersion);
		}

		public Builder<U, String, V> withDeviceModel(String deviceModel) {
			Util.ensureNotNull(deviceModel, "deviceModel should not be null");
			return new Builder<>(this.username, deviceModel, this.systemVersion);
		}

		public Builder<U, D, String> withSystemVersion(String systemVersion) {
			Util.ensureNotNull(systemVersion, "systemVersion should not be null");
			return new Builder<>(this.username, this.deviceModel, systemVersion);
		}
	}
}
