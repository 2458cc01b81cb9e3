/*
 * The example: stands in for the game that loads the mod (Minecraft 1.20.1 with Forge can't be had
 * here). One process plays a dedicated server and one client joined to it: it constructs the real
 * AnimatedframesForge once for each side, posts the registration events, joins an operator
 * player, ticks twenty times a second, runs the commands typed on standard input (a line ending
 * in a tab prints its completions instead) and lets the player leave at the end of input.
 */
package example;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;

import org.spongepowered.asm.mixin.Mixins;
import org.talmevan.animatedframes.forge.AnimatedframesForge;

public class Game {
    private static final long TICK_MS = 50;

    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    public final Minecraft client;
    public final ServerPlayer player;
    /** Nivel de permisos del jugador: 4, operador. */
    public int permissionLevel = 4;
    private final List<IGuiOverlay> overlays;
    private long nextTickMs = System.currentTimeMillis();

    /** Arranca el servidor y el cliente en esa carpeta de juego, y el jugador entra. */
    public Game(Path gameDir) {
        FMLPaths.gameDir = gameDir.toAbsolutePath();
        MinecraftForge.EVENT_BUS = new EventBus();
        FMLJavaModLoadingContext.modEventBus = new EventBus();
        NetworkRegistry.clear();

        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        new AnimatedframesForge();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(serverCommands));

        FMLEnvironment.dist = Dist.CLIENT;
        client = new Minecraft();
        Mixins.addConfiguration("animatedframes.mixins.json");
        new AnimatedframesForge();
        RegisterGuiOverlaysEvent registerOverlays = new RegisterGuiOverlaysEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(registerOverlays);
        overlays = registerOverlays.overlays;
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));

        player = join("Player", client);
        client.f_91074_ = new LocalPlayer();
        client.connection = new ClientPacketListener(player, server);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Un jugador en la lista del servidor; con client null no hay cliente suyo en este proceso. */
    public ServerPlayer join(String name, Minecraft client) {
        ServerPlayer joined = new ServerPlayer(name, client);
        server.m_6846_().players.add(joined);
        return joined;
    }

    /** Un tick: el trabajo en cola del servidor y del cliente, el tick del cliente y un frame. */
    public void tick() {
        // Server and client work run on this one thread here. The game runs them on separate
        // threads or processes.
        server.runAllTasks();
        client.runAllTasks();
        // Only the END phase is posted. The game posts both a START and an END event each client
        // tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // One frame is drawn per tick here. The game draws frames on their own schedule, apart
        // from ticks.
        frame();
        nextTickMs += TICK_MS;
        long wait = nextTickMs - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            nextTickMs = System.currentTimeMillis();
        }
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    private void frame() {
        GuiGraphics graphics = new GuiGraphics();
        for (IGuiOverlay overlay : overlays) {
            // Passes null for the ForgeGui and 0 for the partial tick. Forge fills both from the
            // running game.
            overlay.render(null, graphics, 0f, client.m_91268_().m_85445_(), client.m_91268_().m_85446_());
        }
        BufferUploader.endFrame();
    }

    /**
     * Una línea escrita en el chat: un comando del cliente corre en su dispatcher, cualquier otra
     * línea con "/" es un comando del jugador en el servidor. Acabada en tab, imprime sus
     * sugerencias en vez de correrla.
     */
    public void type(String line) {
        if (!line.startsWith("/")) return;
        boolean complete = line.endsWith("\t");
        String input = line.substring(1, complete ? line.length() - 1 : line.length());
        CommandDispatcher<CommandSourceStack> dispatcher =
                clientCommands.hasCommand(input.trim().split(" ")[0]) ? clientCommands : serverCommands;
        CommandSourceStack source = new CommandSourceStack(player, permissionLevel, server);
        try {
            if (complete) System.out.println("[suggestions] " + String.join(" ", dispatcher.getCompletionSuggestions(input, source)));
            else dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            Player.print(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            Player.print(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /** El jugador sale del mundo y del servidor; luego un frame ya sin nada encima. */
    public void leave() {
        client.m_91320_(new Screen());
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.m_6846_().players.remove(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        frame();
    }

    /** Juega en la carpeta actual con lo que llega por la entrada estándar, una línea por tick. */
    public static void main(String[] args) {
        Game game = new Game(Path.of(""));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(end);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        for (String line; (line = lines.poll()) != end; game.tick()) {
            if (line != null) game.type(line);
        }
        game.leave();
    }
}
