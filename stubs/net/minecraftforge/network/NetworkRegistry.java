/*
 * Stand-in for Forge's network registry (Forge can't be had here). Each side keeps its own
 * channels: one built while FMLEnvironment.dist is the client belongs to the client, likewise the
 * server. A payload for a channel that the receiving side lacks is dropped, as the game does.
 */
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.event.EventNetworkChannel;

public class NetworkRegistry {
    public static final String ACCEPTVANILLA = "ACCEPTVANILLA";
    private static final Map<Dist, Map<ResourceLocation, EventNetworkChannel>> CHANNELS = new EnumMap<>(Dist.class);

    /** El ejemplo empieza cada partida sin canales. */
    public static void clear() {
        CHANNELS.clear();
    }

    /** Lleva una copia de lo que queda por leer del payload al canal de ese nombre en el lado que lo recibe. */
    public static void deliver(Dist side, ResourceLocation channel, FriendlyByteBuf data, NetworkDirection direction,
                               ServerPlayer sender, Executor receivingSide) {
        EventNetworkChannel target = CHANNELS.getOrDefault(side, Map.of()).get(channel);
        if (target == null) return;
        byte[] bytes = new byte[data.readableBytes()];
        data.readBytes(bytes);
        FriendlyByteBuf copy = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        target.post(new NetworkEvent(copy, new NetworkEvent.Context(direction, sender, receivingSide)));
    }

    /** Las versiones no se negocian aquí: ambos lados son este mismo mod. */
    public static class ChannelBuilder {
        private final ResourceLocation name;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            return this;
        }

        /** El canal de ese nombre en el lado que arranca; construirlo otra vez da el mismo. */
        public EventNetworkChannel eventNetworkChannel() {
            return CHANNELS.computeIfAbsent(FMLEnvironment.dist, side -> new HashMap<>())
                    .computeIfAbsent(name, n -> new EventNetworkChannel());
        }
    }
}
