// Stand-in for the Paper server, not the real one: runs tasks on worker threads, a tick being 50 ms.
package standin.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private static final long MILLIS_PER_TICK = 50L;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    private final Map<Plugin, List<Future<?>>> tasks = new ConcurrentHashMap<>();

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return track(plugin, executor.submit(task));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return track(plugin, executor.scheduleAtFixedRate(task, delayTicks * MILLIS_PER_TICK,
                periodTicks * MILLIS_PER_TICK, TimeUnit.MILLISECONDS));
    }

    private BukkitTask track(Plugin plugin, Future<?> future) {
        tasks.computeIfAbsent(plugin, key -> new CopyOnWriteArrayList<>()).add(future);
        return () -> future.cancel(false);
    }

    /**
     * Tasks that have not started never start; a running one finishes.
     */
    void cancelTasks(Plugin plugin) {
        tasks.getOrDefault(plugin, List.of()).forEach(future -> future.cancel(false));
    }

    /**
     * Lets the tasks already running or due finish, then ends the worker threads.
     */
    void shutdown() throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(30, TimeUnit.SECONDS);
    }
}
