/*
 * Defines a client-to-server packet that carries one float drive input for the rope ascender. On
 * the server, the handler checks the sender, the input size, the held item and the copper
 * backtank, then drains a configured amount of backtank air. A failed check drops the packet with
 * no reply.
 */
package net.galbenor.harpoons.network;

import com.simibubi.create.content.equipment.armor.BacktankUtil;

import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.world.item.RopeAscenderItem;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AscenderDrivePayload(float input) implements CustomPacketPayload {
	public static final Type<AscenderDrivePayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("droingos_harpoons", "ascender_drive")
	);

	/**
	 * The wire format is a single float, read back through the record constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AscenderDrivePayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.FLOAT,
			AscenderDrivePayload::input,
			AscenderDrivePayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(AscenderDrivePayload payload, IPayloadContext context) {
		// The checks and the air drain are queued as work for the game thread rather than run
		// where the packet arrives.
		context.enqueueWork(() -> {
			Player contextPlayer = context.player();
			if (!(contextPlayer instanceof ServerPlayer player)) {
				return;
			}

			// Inputs with magnitude below 0.01 (for example 0.005 or -0.005) are treated as no
			// drive and cost nothing. Above that, the drain is the same fixed per-packet amount
			// whatever the input's size or sign.
			if (Math.abs(payload.input()) < 0.01F) {
				return;
			}

			ItemStack held = player.getMainHandItem();
			// This is a type check, so subclasses of the ascender item are accepted too.
			if (!(held.getItem() instanceof RopeAscenderItem)) {
				return;
			}

			ItemStack backtank = RopeAscenderItem.getCopperBacktank(player);
			// An empty slot or an empty tank both end the handler before any air is consumed.
			if (backtank.isEmpty() || !BacktankUtil.hasAirRemaining(backtank)) {
				return;
			}

			BacktankUtil.consumeAir(player, backtank, HarpoonsServerConfig.ascenderAirPerPacket());
		});
	}
}
