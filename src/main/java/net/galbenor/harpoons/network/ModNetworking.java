/*
 * Registers the five harpoon and ascender packets with NeoForge's payload system. Calling register
 * on the mod event bus adds a listener; the packets are declared only when the registration event
 * fires. Each packet is registered as play-phase, client-to-server, and handled by its own static
 * handle method.
 */
package net.galbenor.harpoons.network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
	private ModNetworking() {
	}

	/**
	 * This must be called on the mod bus before payload registration fires, or none of these
	 * packets are known.
	 */
	public static void register(IEventBus modBus) {
		modBus.addListener(ModNetworking::registerPayloadHandlers);
	}

	private static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
		// The version string "1" is what client and server compare when connecting.
		PayloadRegistrar registrar = event.registrar("1");

		// playToServer means these packets are only accepted from client to server, during play.
		registrar.playToServer(
				UpdateHarpoonAimPayload.TYPE,
				UpdateHarpoonAimPayload.STREAM_CODEC,
				(payload, context) -> UpdateHarpoonAimPayload.handle(payload, context)
		);

		registrar.playToServer(
				FireHarpoonPayload.TYPE,
				FireHarpoonPayload.STREAM_CODEC,
				(payload, context) -> FireHarpoonPayload.handle(payload, context)
		);

		registrar.playToServer(
				StopHarpoonAimingPayload.TYPE,
				StopHarpoonAimingPayload.STREAM_CODEC,
				(payload, context) -> StopHarpoonAimingPayload.handle(payload, context)
		);

		registrar.playToServer(
				PressHarpoonButtonPayload.TYPE,
				PressHarpoonButtonPayload.STREAM_CODEC,
				(payload, context) -> PressHarpoonButtonPayload.handle(payload, context)
		);

		registrar.playToServer(
				AscenderDrivePayload.TYPE,
				AscenderDrivePayload.STREAM_CODEC,
				(payload, context) -> AscenderDrivePayload.handle(payload, context)
		);
	}
}
