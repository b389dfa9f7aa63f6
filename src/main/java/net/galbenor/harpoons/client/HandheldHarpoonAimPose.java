/*
 * Empty holder class whose private constructor means no instances exist.
 */
package net.galbenor.harpoons.client;

public final class HandheldHarpoonAimPose {
	private HandheldHarpoonAimPose() {
	}
}
