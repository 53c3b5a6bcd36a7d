/*
 * Throws a NullPointerException carrying the given name when the object is null.
 */
package com.cydara.drm.mps;

class Util {

	static void ensureNotNull(Object o, String name) {
		if (o == null) {
			throw new NullPointerException(name);
		}
	}
}
