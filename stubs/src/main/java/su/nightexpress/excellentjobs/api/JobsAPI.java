// Stand-in for ExcellentJobs: the classes and methods ExcellentJobsProvider reaches by reflection.
package su.nightexpress.excellentjobs.api;

import org.bukkit.entity.Player;

import su.nightexpress.excellentjobs.JobsPlugin;
import su.nightexpress.excellentjobs.data.impl.JobUser;

public class JobsAPI {
    private static final JobsPlugin PLUGIN = new JobsPlugin();

    public static JobsPlugin PLUGIN() {
        return PLUGIN;
    }

    public static JobUser getUserData(Player player) {
        return PLUGIN.getUser(player.getUniqueId());
    }
}
