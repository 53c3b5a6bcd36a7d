/*
 * Carries the preview length reported with a license response; a null duration means the preview
 * is unlimited.
 */
package com.cydara.drm.mps;

import android.support.annotation.Nullable;

public class MpsLicenseShadow {
	private static final long kPreviewUnlimited = 0;

	@Nullable
	private final Long mbPreviewDuration;

	protected MpsLicenseShadow(@Nullable Long previewDuration) {
		this.mbPreviewDuration = previewDuration;
	}

	@Nullable
	public Long previewDuration() {
		return mbPreviewDuration;
	}

	/**
	 * For example, 0 yields a null duration, while 30000 yields 30000L.
	 */
	static MpsLicenseShadow fromPreviewDuration(long mbPreviewMs) {
		Long previewDuration;
		if (kPreviewUnlimited == mbPreviewMs) {
			previewDuration = null;
		} else {
			previewDuration = mbPreviewMs;
		}
		return new MpsLicenseShadow(previewDuration);
	}
}
