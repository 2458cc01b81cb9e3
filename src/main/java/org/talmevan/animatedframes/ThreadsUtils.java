/*
 * Provides one shared pool of two daemon threads for media work, exposed only as an Executor so
 * that callers can submit tasks but cannot shut the pool down themselves. Threads are named with a
 * running counter. shutdown stops new submissions while queued tasks still run, and because the
 * pool is static and final it cannot be recreated afterwards.
 */
package org.talmevan.animatedframes;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadsUtils {

    // Pool de dos hilos para tareas de medios
    private static final ExecutorService MEDIA_EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory());

    /**
     * The nested name matches java.util.concurrent.ThreadFactory, which is why the interface is
     * written fully qualified.
     */
    private static class ThreadFactory implements java.util.concurrent.ThreadFactory {
        /**
         * Starts at 1, so threads are named "AnimatedFrames-Media-1", then "-2"; the atomic
         * increment gives each new thread a distinct number.
         */
        private final AtomicInteger count = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AnimatedFrames-Media-" + count.getAndIncrement());
            t.setDaemon(true); // Para que no bloquee el cierre de Minecraft
            return t;
        }
    }

    public static Executor getMediaExecutor() {
        return MEDIA_EXECUTOR;
    }

    public static void shutdown() {
        // The guard means repeated calls do nothing further; tasks already queued still run to
        // completion.
        if (!MEDIA_EXECUTOR.isShutdown()) {
            MEDIA_EXECUTOR.shutdown();
        }
    }
}
