/* Stand-in for Forge's network event (Forge can't be had here): a payload that reached a channel. */
package net.minecraftforge.network;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    private final FriendlyByteBuf payload;
    private final Context context;

    public NetworkEvent(FriendlyByteBuf payload, Context context) {
        this.payload = payload;
        this.context = context;
    }

    public FriendlyByteBuf getPayload() {
        return payload;
    }

    public Supplier<Context> getSource() {
        return () -> context;
    }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Executor receivingSide;

        public Context(NetworkDirection direction, ServerPlayer sender, Executor receivingSide) {
            this.direction = direction;
            this.sender = sender;
            this.receivingSide = receivingSide;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** El jugador que lo envió; null en lo que llega al cliente. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Aquí nadie más espera el paquete: marcarlo no cambia nada. */
        public void setPacketHandled(boolean handled) {}

        /** Corre en el hilo del lado que lo recibe, en su próximo tick. */
        public void enqueueWork(Runnable work) {
            receivingSide.execute(work);
        }
    }
}
