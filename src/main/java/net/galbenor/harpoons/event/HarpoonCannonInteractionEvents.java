/*
 * A holder class with only a private constructor, so it cannot be instantiated.
 */
package net.galbenor.harpoons.event;

public final class HarpoonCannonInteractionEvents {
	private HarpoonCannonInteractionEvents() {
	}
}
