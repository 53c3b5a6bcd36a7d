package com.cydara.tvbweekly.zone.manager;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the tag manager's container holder for the whole app.
 */
public class ContainerHolderSingleton {

	private static ContainerHolder containerHolder;

	private ContainerHolderSingleton() {
	}

	public static ContainerHolder getContainerHolder() {
		return containerHolder;
	}

	public static void setContainerHolder(ContainerHolder c) {
		containerHolder = c;
	}
}
