// Stand-in for Forge 47 SimpleChannel: a loopback between the integrated server and the client in one JVM.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final String protocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final List<Message<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion, Predicate<String> clientAcceptedVersions,
                         Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public record Message<M>(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                             Function<FriendlyByteBuf, M> decoder,
                             BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    // Both ends of the loopback run this channel, so each side must accept the other's (same) version.
    public boolean isVersionAccepted() {
        return clientAcceptedVersions.test(protocolVersion) && serverAcceptedVersions.test(protocolVersion);
    }

    public List<Message<?>> getMessages() {
        return List.copyOf(messages);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    /**
     * Unlike Forge, which writes to each target player's connection, this stub delivers only when
     * the local client player is among the targets and drops the message for every other player.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registered = lookup(message, NetworkDirection.PLAY_TO_CLIENT);
        Minecraft client = Minecraft.m_91087_();
        LocalPlayer clientPlayer = client == null ? null : client.f_91074_;
        if (clientPlayer == null) {
            return;
        }
        for (ServerPlayer player : target.getPlayers()) {
            if (player.m_20148_().equals(clientPlayer.m_20148_())) {
                deliver(registered, message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
                return;
            }
        }
    }

    public <M> void sendToServer(M message) {
        Message<M> registered = lookup(message, NetworkDirection.PLAY_TO_SERVER);
        Minecraft client = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without an integrated server in this JVM the message is dropped, where Forge would send
        // it over the client's connection to the server.
        if (client == null || client.f_91074_ == null || server == null) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_20148_().equals(client.f_91074_.m_20148_())) {
                deliver(registered, message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player));
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> lookup(M message, NetworkDirection direction) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        if (registered.direction() != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " is registered " + registered.direction()
                    + ", cannot be sent " + direction);
        }
        return registered;
    }

    // Encode into a buffer as the sender would, then read it back and handle it as the receiving side.
    @SuppressWarnings("unchecked")
    private <M> void deliver(Message<M> registered, M message, NetworkEvent.Context context) {
        // Forge queues the packet on the connection and runs the handler later on the receiving
        // network thread; here encoding, decoding and handling all happen at once on the caller's
        // thread.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(registered.id());
        registered.encoder().accept(message, buf);

        Message<Object> received = (Message<Object>) byId.get((int) buf.readUnsignedByte());
        Object decoded = received.decoder().apply(buf);
        received.consumer().accept(decoded, () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (byId.containsKey(id) || byType.containsKey(type)) {
                throw new IllegalStateException("Message " + type.getName() + " / id " + id + " already registered on " + name);
            }
            Message<M> message = new Message<>(type, id, direction, encoder, decoder, consumer);
            byType.put(type, message);
            byId.put(id, message);
            messages.add(message);
        }
    }
}
