/*
 * Defines a client-to-server packet asking the server to fire a harpoon cannon at a block position
 * with a given yaw and pitch. The server finds the cannon through the block entity's aiming lookup
 * for that player and position, and only then calls its firing method. The hand-written encoder
 * and decoder must keep the same field order.
 */
package net.galbenor.harpoons.network;

import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FireHarpoonPayload(BlockPos pos, float yaw, float pitch) implements CustomPacketPayload {
	public static final Type<FireHarpoonPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("droingos_harpoons", "fire_harpoon")
	);

	/**
	 * StreamCodec.of pairs the instance encoder with the static decoder below.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, FireHarpoonPayload> STREAM_CODEC = StreamCodec.of(
			(buffer, payload) -> payload.encode(buffer),
			FireHarpoonPayload::decode
	);

	/**
	 * Writes position, yaw, then pitch; decode must read them in exactly this order.
	 */
	private void encode(RegistryFriendlyByteBuf buffer) {
		buffer.writeBlockPos(this.pos);
		buffer.writeFloat(this.yaw);
		buffer.writeFloat(this.pitch);
	}

	private static FireHarpoonPayload decode(RegistryFriendlyByteBuf buffer) {
		// Java evaluates constructor arguments left to right, so the two floats are read as yaw
		// and then pitch.
		return new FireHarpoonPayload(buffer.readBlockPos(), buffer.readFloat(), buffer.readFloat());
	}

	public static void handle(FireHarpoonPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			Player contextPlayer = context.player();
			if (!(contextPlayer instanceof ServerPlayer player)) {
				return;
			}

			// A null result means no cannon was resolved for this player and position, so the
			// request is dropped.
			HarpoonCannonBlockEntity cannon = HarpoonCannonBlockEntity.resolveAimingCannon(player, payload.pos());
			if (cannon == null) {
				return;
			}

			// The yaw and pitch sent by the client are passed through as they are.
			cannon.fireFromPlayer(player, payload.yaw(), payload.pitch());
		});
	}

	@Override
	public Type<FireHarpoonPayload> type() {
		return TYPE;
	}
}
