/*
 * Carries a harpoon cannon button press from client to server as a block position plus one button
 * byte. The codec writes the position and then the byte, and `decode` reads them back in that same
 * order. On the server, `handle` queues its work on the main thread and drops the press unless
 * four checks pass: the sender is a server player, the byte is a known button, the player is
 * within reach, and the block entity there is a harpoon cannon. Only then does it call the
 * cannon's fire or eject method.
 */
package net.galbenor.harpoons.network;

import dev.ryanhcode.sable.companion.SableCompanion;

import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PressHarpoonButtonPayload(BlockPos pos, byte button) implements CustomPacketPayload {
	public static final byte FIRE_BUTTON = 0;
	public static final byte RELEASE_BUTTON = 1;
	private static final double MAX_DISTANCE = 5.0D;
	/**
	 * Squared so it can be compared straight against the squared distance without a square root:
	 * 5.0 gives 25.0.
	 */
	private static final double MAX_DISTANCE_SQR = MAX_DISTANCE * MAX_DISTANCE;

	public static final Type<PressHarpoonButtonPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("droingos_harpoons", "press_harpoon_button")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, PressHarpoonButtonPayload> STREAM_CODEC = StreamCodec.of(
			(buffer, payload) -> payload.encode(buffer),
			PressHarpoonButtonPayload::decode
	);

	private void encode(RegistryFriendlyByteBuf buffer) {
		buffer.writeBlockPos(this.pos);
		buffer.writeByte(this.button);
	}

	private static PressHarpoonButtonPayload decode(RegistryFriendlyByteBuf buffer) {
		return new PressHarpoonButtonPayload(buffer.readBlockPos(), buffer.readByte());
	}

	public static void handle(PressHarpoonButtonPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			Player contextPlayer = context.player();
			if (!(contextPlayer instanceof ServerPlayer player)) {
				return;
			}

			// Any byte other than 0 or 1 is ignored here, so the final else branch only ever sees
			// `RELEASE_BUTTON`.
			if (payload.button() != FIRE_BUTTON && payload.button() != RELEASE_BUTTON) {
				return;
			}

			// Reach check that accounts for cannons mounted on sub-levels
			double distanceSquared = SableCompanion.INSTANCE.distanceSquaredWithSubLevels(
					player.serverLevel(),
					player.position(),
					Vec3.atCenterOf(payload.pos())
			);
			// The boundary is inclusive: a squared distance of exactly 25.0 passes, while 25.01 is
			// rejected.
			if (distanceSquared > MAX_DISTANCE_SQR) {
				return;
			}

			BlockEntity blockEntity = player.serverLevel().getBlockEntity(payload.pos());
			if (!(blockEntity instanceof HarpoonCannonBlockEntity cannon)) {
				return;
			}

			if (payload.button() == FIRE_BUTTON) {
				cannon.pressFireButton(player);
			} else {
				// `RELEASE_BUTTON` maps to the cannon's eject action.
				cannon.pressEjectButton(player);
			}
		});
	}

	@Override
	public Type<PressHarpoonButtonPayload> type() {
		return TYPE;
	}
}
