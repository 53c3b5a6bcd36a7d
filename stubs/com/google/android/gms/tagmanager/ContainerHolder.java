/* Stand-in for Google Tag Manager (not served by any registry here): the members the app calls. */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

	public interface ContainerAvailableListener {
		void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
	}

	private final Container container;
	private final Status status;

	ContainerHolder(Container container, Status status) {
		this.container = container;
		this.status = status;
	}

	public Container getContainer() {
		return container;
	}

	public Status getStatus() {
		return status;
	}

	/** No network container is fetched here. */
	public void refresh() {
	}

	/** Stored only: no newer container version ever arrives. */
	public void setContainerAvailableListener(ContainerAvailableListener listener) {
	}
}
