// Stand-in server part: a small in-memory Paper server that runs MyLands without Minecraft.
package standin;

import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on the server thread by ticks of 50 ms; a task never runs before the next tick. */
public class StandInScheduler implements BukkitScheduler {
    private final PriorityQueue<Task> queue = new PriorityQueue<>((a, b) -> Long.compare(a.nextTick, b.nextTick));
    private final AtomicInteger ids = new AtomicInteger();
    private long currentTick;

    private final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextTick;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextTick = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        // Nothing checks that the plug-in is enabled; Bukkit throws IllegalPluginAccessException
        // when a disabled plug-in schedules a task.
        Task scheduled = new Task(plugin, task, delay, period);
        queue.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /** One tick: runs every task that is due, on the calling (server) thread. */
    void tick() {
        long now;
        synchronized (this) {
            now = ++currentTick;
        }
        while (true) {
            Task task;
            synchronized (this) {
                if (queue.isEmpty() || queue.peek().nextTick > now) {
                    return;
                }
                task = queue.poll();
            }
            if (task.cancelled || !task.plugin.isEnabled()) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Logger.getLogger("Server").log(Level.WARNING, "Task " + task.id + " of " + task.plugin.getName() + " failed", e);
            }
            if (task.period > 0 && !task.cancelled) {
                synchronized (this) {
                    task.nextTick = now + task.period;
                    queue.add(task);
                }
            }
        }
    }
}
