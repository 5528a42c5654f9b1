// Stand-in for the Forge launcher: loads the mod and starts an integrated game (server + client) in this JVM.
package net.minecraftforge.fml;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Launcher {
    public static final String PLAYER_NAME = "Dev";
    // The stone floor: y = FLOOR_Y, from -FLOOR_RADIUS to FLOOR_RADIUS on x and z; players stand on it.
    public static final int FLOOR_Y = 64;
    public static final int FLOOR_RADIUS = 64;

    public static class Game {
        private final MinecraftServer server;
        private final ServerLevel level;
        private final UUID playerId;
        private final Minecraft minecraft;

        Game(MinecraftServer server, ServerLevel level, UUID playerId, Minecraft minecraft) {
            this.server = server;
            this.level = level;
            this.playerId = playerId;
            this.minecraft = minecraft;
        }

        public MinecraftServer server() {
            return server;
        }

        public ServerLevel level() {
            return level;
        }

        // Looked up in the player list, so it is the current one after a respawn.
        public ServerPlayer serverPlayer() {
            return server.m_6846_().m_11259_(playerId);
        }

        public Minecraft minecraft() {
            return minecraft;
        }

        public LocalPlayer localPlayer() {
            return minecraft.f_91074_;
        }

        // n server ticks, each followed by what the server sends about the player and a client tick.
        public void tick(int n) {
            for (int i = 0; i < n; i++) {
                server.tickServer();
                ServerPlayer serverPlayer = serverPlayer();
                if (serverPlayer != null && minecraft.f_91074_ != null) {
                    minecraft.f_91074_.syncFrom(serverPlayer);
                }
                minecraft.tick();
            }
        }
    }

    public static Game start() {
        ModLoader.loadMods();
        for (SimpleChannel channel : NetworkRegistry.getChannels()) {
            if (!channel.isVersionAccepted()) {
                throw new IllegalStateException("Channel " + channel.getName() + " refuses protocol " + channel.getProtocolVersion());
            }
        }

        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        ServerLevel level = server.overworld();
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50069_.m_49966_(), 3);
            }
        }
        level.setDefaultSpawnPos(new BlockPos(0, FLOOR_Y + 1, 0));

        UUID playerId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
        ServerPlayer serverPlayer = new ServerPlayer(server, level, playerId, PLAYER_NAME);
        serverPlayer.m_6034_(0.5D, FLOOR_Y + 1, 0.5D);

        // The client gets its level and player before anything the server sends on joining reaches it.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.f_91074_ != null) {
            minecraft.disconnect();
        }
        ClientLevel clientLevel = new ClientLevel(level);
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, playerId, PLAYER_NAME);
        localPlayer.syncFrom(serverPlayer);
        minecraft.joinWorld(clientLevel, localPlayer);

        server.m_6846_().placeNewPlayer(serverPlayer);
        return new Game(server, level, playerId, minecraft);
    }

    public static void main(String[] args) {
        Game game = start();
        game.tick(40);

        for (ModLoader.LoadedMod mod : ModLoader.loadMods()) {
            System.out.println("Loaded mod " + mod.modId() + " (" + mod.instance().getClass().getName() + "), "
                    + mod.subscribers().size() + " event subscribers");
            for (ForgeRegistry<?> registry : ForgeRegistries.all()) {
                List<ResourceLocation> ids = registry.getKeys().stream()
                        .filter(id -> id.m_135827_().equals(mod.modId())).toList();
                if (!ids.isEmpty()) {
                    System.out.println("  registry " + registry.getRegistryName() + ": " + ids.size() + " " + ids);
                }
            }
        }
        for (SimpleChannel channel : NetworkRegistry.getChannels()) {
            System.out.println("Channel " + channel.getName() + " (protocol " + channel.getProtocolVersion() + "), "
                    + channel.getMessages().size() + " messages:");
            for (SimpleChannel.Message<?> message : channel.getMessages()) {
                System.out.println("  #" + message.id() + " " + message.type().getSimpleName() + " " + message.direction());
            }
        }
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            for (ForgeConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                System.out.println("Config " + config.getModId() + " " + config.getType() + " "
                        + String.join(".", value.getPath()) + " = " + value.get());
            }
        }
        for (KeyMapping key : game.minecraft().f_91066_.keyMappings) {
            System.out.println("Key mapping " + key.getName() + " (" + key.getCategory() + ")");
        }
        for (ResourceLocation overlay : game.minecraft().gui.order) {
            if (game.minecraft().gui.getOverlay(overlay) != null) {
                System.out.println("GUI overlay " + overlay);
            }
        }
        ServerPlayer player = game.serverPlayer();
        System.out.println("Player " + PLAYER_NAME + " " + player.m_20148_() + " at " + player.m_20182_()
                + ", capabilities " + player.getAttachedCapabilities()
                + "; client player capabilities " + game.localPlayer().getAttachedCapabilities());
        System.out.println("Ran " + game.server().getTickCount() + " server ticks");
    }
}
