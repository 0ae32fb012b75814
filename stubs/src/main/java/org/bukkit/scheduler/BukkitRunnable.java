// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        task.cancel();
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        return setupTask(Bukkit.getScheduler().runTaskLater(plugin, this, delay));
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return setupTask(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }

    /**
     * Unlike Paper, scheduling twice does not throw; the newer task replaces the stored one.
     */
    private BukkitTask setupTask(BukkitTask scheduled) {
        this.task = scheduled;
        return scheduled;
    }
}
