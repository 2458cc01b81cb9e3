/* Stand-in for the game's thread task queue (the game can't be had here): work queued from any thread, run at the side's next tick. */
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class BlockableEventLoop implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Lo llama el bucle del juego una vez por tick. */
    public void runAllTasks() {
        // Forge's post returns whether the event was cancelled; this one returns nothing.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
