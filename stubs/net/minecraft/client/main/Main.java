// Stand-in for Minecraft's client entry point: loads the mods, builds a flat world with one player on both sides,
// and runs console commands, one a line, from standard input.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.Create;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.data.Couple;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Main {
    private static final Map<String, Transmitter> TRANSMITTERS = new HashMap<>();
    private static Minecraft minecraft;
    private static MinecraftServer server;

    private Main() {
    }

    /**
     * Unlike Minecraft's entry point, which parses launch options and opens the game window, this
     * runs commands from standard input, one per line, until the input ends.
     */
    public static void main(String[] args) throws Exception {
        start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            execute(line);
        }
    }

    /** Loads the mods once, then makes a new flat world with the player at 0.5 1 0.5 in survival. */
    public static void start() throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        ModLoader.load();
        server = new MinecraftServer();
        ServerLevel serverLevel = server.overworld();
        minecraft = new Minecraft(server);
        minecraft.level = new ClientLevel(serverLevel);
        serverLevel.mirror = minecraft.level;
        ServerPlayer serverPlayer = new ServerPlayer(serverLevel);
        server.getPlayerList().getPlayers().add(serverPlayer);
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.player.setUUID(serverPlayer.getUUID());
        ZiplineClientManager.ridingRope = null;
        TRANSMITTERS.clear();
        for (Player player : players()) {
            player.moveTo(0.5D, 1.0D, 0.5D);
        }
    }

    public static ServerPlayer serverPlayer() {
        return server.getPlayerList().getPlayers().getFirst();
    }

    private static List<Player> players() {
        return List.of(minecraft.player, serverPlayer());
    }

    /** Runs one console command; a failure is printed and the game goes on. */
    public static void execute(String line) {
        // A blank line splits to the single word "", which run skips, as it skips a first word of
        // exactly #.
        String[] words = line.trim().split("\\s+");
        try {
            run(words);
        } catch (Exception exception) {
            System.out.println("[error] " + line.trim() + ": " + exception);
        }
    }

    private static void run(String[] words) throws Exception {
        ServerLevel level = server.overworld();
        switch (words[0]) {
            case "", "#" -> {
            }
            case "setblock" -> level.setBlock(pos(words, 1), parseState(words[4]), Block.UPDATE_ALL);
            case "break" -> {
                BlockPos pos = pos(words, 1);
                level.getBlockState(pos).getBlock().playerWillDestroy(level, pos, level.getBlockState(pos), serverPlayer());
                level.removeBlock(pos, false);
            }
            case "give" -> setSlot(EquipmentSlot.MAINHAND, words, 1);
            case "item" -> setSlot(EquipmentSlot.valueOf(words[1].toUpperCase(Locale.ROOT)), words, 2);
            case "tp" -> {
                for (Player player : players()) {
                    player.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    player.setDeltaMovement(Vec3.ZERO);
                    if (words.length > 5) {
                        player.setYRot(Float.parseFloat(words[4]));
                        player.setXRot(Float.parseFloat(words[5]));
                    }
                }
            }
            case "sneak" -> players().forEach(player -> player.setShiftKeyDown(words[1].equals("on")));
            case "key" -> key(words[1]).setDown(words[2].equals("on"));
            case "turn" -> {
                minecraft.player.turn(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                syncPlayers();
            }
            // A position and a face need all five words, as in use 0 1 0 up; with fewer words the
            // click hits no block.
            case "use" -> use(words.length > 4 ? pos(words, 1) : null, words.length > 4 ? Direction.byName(words[4]) : null);
            case "release" -> players().forEach(Player::releaseUsingItem);
            case "attack" -> NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(
                    minecraft.options.keyAttack, InteractionHand.MAIN_HAND));
            case "tick" -> {
                for (int count = words.length > 1 ? Integer.parseInt(words[1]) : 1; count > 0; count--) {
                    tick();
                }
            }
            case "speed" -> {
                BlockPos pos = pos(words, 1);
                BlockState state = level.getBlockState(pos);
                if (state.getBlock() instanceof KineticBlock block && level.getBlockEntity(pos) instanceof KineticBlockEntity kinetic
                        && block.hasShaftTowards(level, pos, state, Direction.byName(words[4]))) {
                    kinetic.setSpeed(Float.parseFloat(words[5]));
                }
            }
            case "link" -> link(words[1], words[2], Integer.parseInt(words[3]));
            case "click" -> {
                serverPlayer().containerMenu.setCarried(words.length > 2 ? new ItemStack(item(words[2])) : ItemStack.EMPTY);
                serverPlayer().containerMenu.clicked(Integer.parseInt(words[1]), 0, ClickType.PICKUP, serverPlayer());
            }
            case "ride" -> ride();
            case "creativetab" -> {
                for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.entries().values()) {
                    System.out.println("[creativetab] " + tab.getDisplayName().getString());
                    tab.getDisplayItems().forEach(stack -> System.out.println("[creativetab]   " + stack.getItem()));
                }
            }
            case "data" -> {
                if (words[1].equals("block")) {
                    BlockEntity blockEntity = level.getBlockEntity(pos(words, 2));
                    System.out.println("[data] " + (blockEntity == null ? "no block entity"
                            : blockEntity.saveWithFullMetadata(HolderLookup.Provider.INSTANCE)));
                } else {
                    level.getEntities().stream().filter(entity -> !entity.isRemoved())
                            .forEach(entity -> System.out.println("[data] " + entity.saveWithoutId(new CompoundTag())));
                    System.out.println("[data] " + serverPlayer().saveWithoutId(new CompoundTag()));
                }
            }
            case "reload" -> reload(level);
            case "render" -> render();
            case "screenshot" -> screenshot(words[1]);
            case "close" -> {
                minecraft.setScreen(null);
                players().forEach(player -> player.containerMenu = null);
            }
            default -> System.out.println("[error] unknown command " + words[0]);
        }
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static net.minecraft.world.item.Item item(String id) {
        net.minecraft.world.item.Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return item;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState parseState(String text) {
        // For minecraft:lever[face=wall,facing=north] the id is the text before [, and the pairs
        // lie between [ and the last character; a value the property rejects makes orElseThrow
        // throw, which execute prints.
        int bracket = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(bracket < 0 ? text : text.substring(0, bracket)));
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + text);
        }
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=");
                Property property = block.getStateDefinition().getProperty(parts[0]);
                state = state.setValue(property, (Comparable) property.getValue(parts[1]).orElseThrow());
            }
        }
        return state;
    }

    /** ITEM[COMPONENT=VALUE,...] as /give writes it; the values are integers. */
    @SuppressWarnings("unchecked")
    private static void setSlot(EquipmentSlot slot, String[] words, int from) {
        // For minecraft:stick[minecraft:damage=3] the split gives the item, then id and value
        // pairs; a following word such as 5 sets the count.
        String[] parts = words[from].split("[\\[\\]=,]");
        ItemStack stack = new ItemStack(item(parts[0]), words.length > from + 1 ? Integer.parseInt(words[from + 1]) : 1);
        for (int index = 1; index + 1 < parts.length; index += 2) {
            DataComponentType<Integer> type = (DataComponentType<Integer>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(parts[index]));
            if (type == null) {
                throw new IllegalArgumentException("unknown component " + parts[index]);
            }
            stack.set(type, Integer.parseInt(parts[index + 1]));
        }
        serverPlayer().setItemSlot(slot, stack);
        minecraft.player.setItemSlot(slot, stack.copy());
    }

    private static KeyMapping key(String name) {
        return switch (name) {
            case "up" -> minecraft.options.keyUp;
            case "down" -> minecraft.options.keyDown;
            case "jump" -> minecraft.options.keyJump;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    /** A right click as the client makes it: the key event, the block event, then each side's interaction. */
    private static void use(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(minecraft.options.keyUse,
                InteractionHand.MAIN_HAND)).isCanceled()) {
            return;
        }
        // The hit point is the centre of the face: for 0 1 0 and up it is 0.5 2.0 0.5.
        BlockHitResult hit = pos == null ? null : new BlockHitResult(Vec3.atCenterOf(pos).add(
                face.getStepX() * 0.5D, face.getStepY() * 0.5D, face.getStepZ() * 0.5D), face, pos, false);
        if (hit != null && ((ICancellableEvent) NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(
                minecraft.player, InteractionHand.MAIN_HAND, pos, hit))).isCanceled()) {
            return;
        }
        for (Player player : players()) {
            InteractionResult result = hit == null ? InteractionResult.PASS : useItemOn(player, hit);
            // The item's own use runs only when the block step neither consumed the click nor
            // returned FAIL, and the hand holds something.
            if (!result.consumesAction() && result != InteractionResult.FAIL && !player.getMainHandItem().isEmpty()) {
                player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
            }
        }
        syncPlayers();
    }

    private static InteractionResult useItemOn(Player player, BlockHitResult hit) {
        Level level = player.level();
        ItemStack stack = player.getMainHandItem();
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (!(player.isShiftKeyDown() && (!stack.isEmpty() || !player.getOffhandItem().isEmpty()))) {
            ItemInteractionResult result = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
            if (result.consumesAction()) {
                return result == ItemInteractionResult.SUCCESS ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
            }
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult blockResult = state.useWithoutItem(level, player, hit);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** One game tick: client first, then the server, as HOST.md orders it. */
    public static void tick() {
        LocalPlayer player = minecraft.player;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Vec3 motion = player.getDeltaMovement();
        // A move that would collide is dropped whole, not clipped at the obstacle as Minecraft
        // does.
        if (motion.lengthSqr() > 0.0D && minecraft.level.noCollision(player, player.getBoundingBox().move(motion))) {
            player.setPos(player.position().add(motion));
        }
        boolean standing = !minecraft.level.noCollision(player, player.getBoundingBox().move(0.0D, -0.05D, 0.0D));
        if (standing && player.getDeltaMovement().y <= 0.0D) {
            player.setDeltaMovement(Vec3.ZERO);
        } else if (!standing && ZiplineClientManager.ridingRope == null) {
            // Falling from rest, the velocity goes 0, -0.08, -0.1528 (-0.08 × 0.91 - 0.08),
            // whereas the game subtracts 0.08 and then scales vertical speed by 0.98.
            player.setDeltaMovement(player.getDeltaMovement().scale(0.91D).add(0.0D, -0.08D, 0.0D));
        }
        minecraft.level.tickBlockEntities();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        syncPlayers();
        players().forEach(Player::updateUsingItem);
        Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworks();
        ServerLevel level = server.overworld();
        level.tickBlockEntities();
        level.tickEntities();
        ServerPlayer serverPlayer = serverPlayer();
        for (Entity entity : level.getEntities(serverPlayer, serverPlayer.getBoundingBox().inflate(1.0D))) {
            entity.playerTouch(serverPlayer);
        }
        syncPlayers();
    }

    /** Position and rotation go from the client player to the server one; items and pushes the other way. */
    private static void syncPlayers() {
        LocalPlayer local = minecraft.player;
        ServerPlayer remote = serverPlayer();
        // A push the server marked is the only velocity that travels to the client; after it, the
        // client's position and velocity overwrite the server player's.
        if (remote.hurtMarked) {
            remote.hurtMarked = false;
            local.setDeltaMovement(remote.getDeltaMovement());
        }
        remote.setPos(local.position());
        remote.setDeltaMovement(local.getDeltaMovement());
        remote.setYRot(local.getYRot());
        remote.setXRot(local.getXRot());
        // Each of slots 0 to 40 that differs is copied from the server player's inventory, so the
        // server side decides held items.
        for (int slot = 0; slot <= 40; slot++) {
            if (!ItemStack.matches(local.getInventory().getItem(slot), remote.getInventory().getItem(slot))) {
                local.getInventory().setItem(slot, remote.getInventory().getItem(slot).copy());
            }
        }
    }

    private static void link(String first, String second, int strength) {
        Couple<Frequency> key = Couple.create(Frequency.of(new ItemStack(item(first))), Frequency.of(new ItemStack(item(second))));
        // Links are keyed by the two item ids as typed: link a b 15 and then link a b 0 first
        // replace and then remove the transmitter.
        Transmitter previous = TRANSMITTERS.remove(first + " " + second);
        if (previous != null) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(server.overworld(), previous);
        }
        if (strength > 0) {
            Transmitter transmitter = new Transmitter(key, strength);
            TRANSMITTERS.put(first + " " + second, transmitter);
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(server.overworld(), transmitter);
        }
    }

    /**
     * The record's component names match the interface's getters, so the accessors supply the key
     * and strength; the transmitter never listens and reports BlockPos.ZERO.
     */
    private record Transmitter(Couple<Frequency> getNetworkKey, int getTransmittedStrength) implements IRedstoneLinkable {
        @Override
        public void setReceivedStrength(int power) {
        }

        @Override
        public boolean isListening() {
            return false;
        }

        @Override
        public boolean isAlive() {
            return true;
        }

        @Override
        public BlockPos getLocation() {
            return BlockPos.ZERO;
        }
    }

    /** Boards the strand nearest the player's hands. */
    private static void ride() {
        // The target point is half a block above the top of the player's bounding box; strands
        // with no closest point never win.
        Vec3 hands = minecraft.player.position().add(0.0D, minecraft.player.getBoundingBox().getYsize() + 0.5D, 0.0D);
        ClientLevelRopeManager ropes = ClientLevelRopeManager.getOrCreate(minecraft.level);
        UUID nearest = null;
        double best = Double.MAX_VALUE;
        for (UUID id : ropes.getStrandIds()) {
            ClientRopeStrand strand = ropes.getStrand(id);
            var closest = ZiplineClientManager.getClosestPointOnStrand(strand, hands);
            double distance = closest == null ? Double.MAX_VALUE : closest.position().distanceSquared(hands.x, hands.y, hands.z);
            if (distance < best) {
                best = distance;
                nearest = id;
            }
        }
        if (nearest != null) {
            ZiplineClientManager.embark(nearest);
        }
    }

    /** Saves every block entity and every entity still in the level and loads it back into a new object. */
    private static void reload(ServerLevel level) {
        HolderLookup.Provider registries = HolderLookup.Provider.INSTANCE;
        for (BlockEntity old : List.copyOf(level.blockEntities().values())) {
            CompoundTag tag = old.saveWithFullMetadata(registries);
            BlockEntity loaded = old.getType().create(old.getBlockPos(), old.getBlockState());
            loaded.setLevel(level);
            loaded.loadWithComponents(tag, registries);
            level.blockEntities().put(old.getBlockPos(), loaded);
            level.sendBlockUpdated(old.getBlockPos(), old.getBlockState(), old.getBlockState(), 3);
        }
        List<Entity> entities = level.getEntities();
        entities.removeIf(Entity::isRemoved);
        for (int index = 0; index < entities.size(); index++) {
            CompoundTag tag = entities.get(index).saveWithoutId(new CompoundTag());
            Entity loaded = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id"))).create(level);
            loaded.load(tag);
            entities.set(index, loaded);
        }
    }

    /** Draws one frame from a camera at the origin, so poses read in world coordinates, and prints each draw (kept until the next frame). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void render() {
        // Partial tick is fixed at 1, so positions are drawn at the current tick rather than
        // between ticks as in the game.
        float partialTick = 1.0F;
        AnimationTickHolder.partialTicks = partialTick;
        ModelBlockRenderer.DRAWN.clear();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (BlockEntity blockEntity : List.copyOf(minecraft.level.blockEntities().values())) {
            BlockEntityRendererProvider provider = EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.get(blockEntity.getType());
            if (provider != null) {
                PoseStack poseStack = new PoseStack();
                BlockPos pos = blockEntity.getBlockPos();
                poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
                ((BlockEntityRenderer) provider.create(new BlockEntityRendererProvider.Context())).render(blockEntity, partialTick,
                        poseStack, buffers, LevelRenderer.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            }
        }
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            EntityRendererProvider provider = EntityRenderersEvent.RegisterRenderers.ENTITY_RENDERERS.get(entity.getType());
            if (provider != null) {
                PoseStack poseStack = new PoseStack();
                Vec3 position = entity.getPosition(partialTick);
                poseStack.translate(position.x, position.y, position.z);
                ((EntityRenderer) provider.create(new EntityRendererProvider.Context())).render(entity, entity.getYRot(), partialTick,
                        poseStack, buffers, LevelRenderer.FULL_BRIGHT);
            }
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, new PoseStack(),
                new Camera(Vec3.ZERO), new DeltaTracker(partialTick)));
        ItemStack held = minecraft.player.getMainHandItem();
        BlockEntityWithoutLevelRenderer itemRenderer = IClientItemExtensions.of(held.getItem()).getCustomRenderer();
        if (itemRenderer != null) {
            itemRenderer.renderByItem(held, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), buffers,
                    LevelRenderer.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
        for (ModelBlockRenderer.Drawn drawn : ModelBlockRenderer.DRAWN) {
            Vector3f at = drawn.pose().getTranslation(new Vector3f());
            Vector3f angles = drawn.pose().getUnnormalizedRotation(new Quaternionf()).getEulerAnglesYXZ(new Vector3f());
            System.out.println(String.format(Locale.ROOT, "[render] %s at %.3f %.3f %.3f rotation %.1f %.1f %.1f", drawn.model(),
                    at.x, at.y, at.z, Math.toDegrees(angles.x), Math.toDegrees(angles.y), Math.toDegrees(angles.z)));
        }
        HumanoidModel<LocalPlayer> model = new HumanoidModel<>();
        model.setupAnim(minecraft.player, 0.0F, 0.0F, minecraft.player.tickCount, 0.0F, minecraft.player.getXRot());
        System.out.println(String.format(Locale.ROOT, "[render] player head %.2f arms right %.2f %.2f %.2f left %.2f %.2f %.2f",
                model.head.xRot, model.rightArm.xRot, model.rightArm.yRot, model.rightArm.zRot,
                model.leftArm.xRot, model.leftArm.yRot, model.leftArm.zRot));
    }

    private static void screenshot(String file) throws Exception {
        if (minecraft.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        BufferedImage image = new BufferedImage(minecraft.screen.width, minecraft.screen.height, BufferedImage.TYPE_INT_ARGB);
        minecraft.screen.render(new GuiGraphics(image), 0, 0, 1.0F);
        ImageIO.write(image, "png", new File(file));
        System.out.println("[screenshot] " + file + " " + minecraft.screen.getTitle().getString());
    }
}
