/*
 * Models operation outcomes as Success (code 0), a KnownError constant keyed by its numeric code,
 * or an anonymous result for any other code. Convert.fromCode turns native integer codes into one
 * of these three.
 */
package com.cydara.drm.mps;

/**
 * Result of an MPS operation: {@link Success}, a {@link KnownError},
 * or an unknown error code.
 */
public interface MpsResult {

	public enum KnownError implements MpsResult {
		RootCheckFailed(80101),
		UnknownMpsClientError(80102),
		TemperingCheckFailed(80103),
		LoadingDylibFailed(80104),
		NotAuthorized(80201),
		MaxNumberOfDeviceExceeded(80202),
		UserNotFound(80203),
		ContentNotFound(80204),
		InvalidDeviceId(80205),
		FailedToContactCMS(80206),
		PreviewExpired(80302),
		PreviewNotAvailable(80303),
		DeviceModelNotAllowed(80304),
		DeviceSystemVersionNotAllowed(80305),
		DeviceSystemUpgradeRequired(80306),
		FailedToContactSMS(80401),
		InvalidLicenseRequest(80402),
		UnderMaintenance(80403),
		LicenseRSAEncryptionError(80404),
		HttpRequestError(80121),
		LicenseParseError(80122),
		LicenseCryptoError(80123);

		private final int tag;

		KnownError(int tag) {
			this.tag = tag;
		}

		public int getCode() {
			return tag;
		}

		public boolean isOk() {
			return false;
		}

		/**
		 * Linear search over the constants: 80204 returns ContentNotFound, while 12345 returns a
		 * new object with isOk false, code 12345 and toString "#<MpsResult.Unknown 12345>".
		 * Unknown results are new objects on each call, so compare their codes rather than their
		 * identity.
		 */
		protected static MpsResult fromInt(int i) {
			for (KnownError x : KnownError.values()) {
				if (x.tag == i) return x;
			}
			final int _i = i;
			return new MpsResult() {

				@Override
				public boolean isOk() {
					return false;
				}

				@Override
				public int getCode() {
					return _i;
				}

				@Override
				public String toString() {
					return "#<MpsResult.Unknown " + _i + ">";
				}
			};
		}
	}

	class Success implements MpsResult {

		final static int kCode = 0;

		@Override
		public boolean isOk() {
			return true;
		}

		@Override
		public int getCode() {
			return kCode;
		}

	}

	class Convert {

		static MpsResult fromCode(int code) {
			// A fresh Success is created on each call, so callers should test isOk() rather than
			// compare references.
			if (code == Success.kCode) return new Success();
			return KnownError.fromInt(code);
		}
	}

	boolean isOk();
	int getCode();

}
