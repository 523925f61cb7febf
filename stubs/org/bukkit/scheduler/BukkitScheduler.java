// Stand-in for Bukkit's scheduler: runs the plugin's tasks as the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    // each task with the tick it runs next and its period, or -1 to run once
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<Runnable, long[]>();
    private long tick;
    private int lastId;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, -1);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + Math.max(1, delay), period});
        return ++lastId;
    }

    public void tick() {
        tick++;
        for (Runnable task : new ArrayList<Runnable>(tasks.keySet())) {
            long[] timing = tasks.get(task);
            if (timing[0] <= tick) {
                if (timing[1] < 0) {
                    tasks.remove(task);
                } else {
                    timing[0] = tick + timing[1];
                }
                task.run();
            }
        }
    }
}
