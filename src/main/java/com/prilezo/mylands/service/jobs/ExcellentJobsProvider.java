/*
 * Reads job data from the ExcellentJobs plugin only through reflection, so this class loads and
 * runs whether or not that plugin is installed. The constructor tries once to get the API handle.
 * A null result makes isAvailable false, and each query method then returns its neutral value (0,
 * empty or false) without touching reflection. The queries look up classes and methods by name
 * again on every call instead of reusing the stored handle. getJobLevel and getPlayerJobsString
 * run in a CompletableFuture on the common pool, while jobExists and validateJobNames run on the
 * caller's thread.
 */
package com.prilezo.mylands.service.jobs;

import com.prilezo.mylands.util.PluginLogger;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Jobs integration implementation for ExcellentJobs plugin.
 */
public class ExcellentJobsProvider implements JobsProvider {

    /**
     * Read only by isAvailable as a presence flag. The query methods never pass it to the API;
     * they fetch the plugin object again themselves.
     */
    private final Object jobsAPI;

    public ExcellentJobsProvider() {
        this.jobsAPI = getJobsAPI();
    }

    private Object getJobsAPI() {
        try {
            // Any failure here yields null: ClassNotFoundException when the plugin is absent, a
            // missing PLUGIN method, or an exception from the call itself. Construction therefore
            // does not fail when the plugin is missing.
            Class<?> jobsApiClass = Class.forName("su.nightexpress.excellentjobs.api.JobsAPI");
            return jobsApiClass.getMethod("PLUGIN").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public @NotNull String getName() {
        return "ExcellentJobs";
    }

    @Override
    public boolean isAvailable() {
        return jobsAPI != null;
    }

    @Override
    public CompletableFuture<Integer> getJobLevel(@NotNull Player player, @NotNull String jobName) {
        // Returns an already completed future of 0, so the default meetsJobRequirement treats any
        // positive required level as not met.
        if (!isAvailable()) {
            return CompletableFuture.completedFuture(0);
        }

        return CompletableFuture.supplyAsync(() -> {
            try {
                Class<?> jobsApiClass = Class.forName("su.nightexpress.excellentjobs.api.JobsAPI");
                Object plugin = jobsApiClass.getMethod("PLUGIN").invoke(null);
                Class<?> jobsPluginClass = Class.forName("su.nightexpress.excellentjobs.JobsPlugin");
                Object jobManager = jobsPluginClass.getMethod("getJobManager").invoke(plugin);
                Class<?> jobManagerClass = Class.forName("su.nightexpress.excellentjobs.job.impl.JobManager");
                // The job id is lower-cased before lookup, so a config name such as Farmer matches
                // an id farmer. A null job counts as unknown and gives level 0.
                Object job = jobManagerClass.getMethod("getJobById", String.class).invoke(jobManager, jobName.toLowerCase());

                if (job == null) {
                    return 0;
                }

                // getUserData is called as a static method, hence the null target. From here the
                // chain returns 0 at the first missing piece: first the user, then that user's
                // data for this job.
                Object userData = jobsApiClass.getMethod("getUserData", Player.class).invoke(null, player);
                if (userData == null) {
                    return 0;
                }

                Class<?> userDataClass = Class.forName("su.nightexpress.excellentjobs.data.impl.JobUser");
                Class<?> jobClass = Class.forName("su.nightexpress.excellentjobs.job.impl.Job");
                Object jobData = userDataClass.getMethod("getData", jobClass).invoke(userData, job);

                if (jobData == null) {
                    return 0;
                }

                Class<?> jobDataClass = Class.forName("su.nightexpress.excellentjobs.data.impl.JobData");
                // The result is cast directly to Integer. Any other return type raises
                // ClassCastException, which the catch below logs and maps to 0 like every other
                // reflection failure.
                return (Integer) jobDataClass.getMethod("getLevel").invoke(jobData);
            } catch (Exception e) {
                PluginLogger.error("Error getting job level from ExcellentJobs", e);
                return 0;
            }
        });
    }

    @Override
    public CompletableFuture<Optional<String>> getPlayerJobsString(@NotNull Player player) {
        if (!isAvailable()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }

        return CompletableFuture.supplyAsync(() -> {
            try {
                Class<?> jobsApiClass = Class.forName("su.nightexpress.excellentjobs.api.JobsAPI");
                Object userData = jobsApiClass.getMethod("getUserData", Player.class).invoke(null, player);

                if (userData == null) {
                    return Optional.empty();
                }

                Class<?> userDataClass = Class.forName("su.nightexpress.excellentjobs.data.impl.JobUser");
                @SuppressWarnings("unchecked")
                Map<?, ?> datas = (Map<?, ?>) userDataClass.getMethod("getDatas").invoke(userData);

                // A missing user and a null or empty data map all give Optional.empty rather than
                // an empty string.
                if (datas == null || datas.isEmpty()) {
                    return Optional.empty();
                }

                StringBuilder sb = new StringBuilder();
                Class<?> jobClass = Class.forName("su.nightexpress.excellentjobs.job.impl.Job");
                Class<?> jobDataClass = Class.forName("su.nightexpress.excellentjobs.data.impl.JobData");

                // Keys are taken as job objects and values as their level data, in the map's own
                // iteration order. The separator goes before every entry but the first, so two
                // entries read like Fishing (lvl 4), Mining (lvl 7).
                for (Map.Entry<?, ?> entry : datas.entrySet()) {
                    Object job = entry.getKey();
                    Object jobData = entry.getValue();

                    if (sb.length() > 0) sb.append(", ");
                    // The methods are looked up again for each entry. If one entry fails, the
                    // partial text is discarded, the error is logged, and the result is empty.
                    String jobName = (String) jobClass.getMethod("getName").invoke(job);
                    Integer level = (Integer) jobDataClass.getMethod("getLevel").invoke(jobData);
                    sb.append(jobName).append(" (lvl ").append(level).append(")");
                }

                return Optional.of(sb.toString());
            } catch (Exception e) {
                PluginLogger.error("Error getting player jobs from ExcellentJobs", e);
                return Optional.empty();
            }
        });
    }

    @Override
    public boolean jobExists(@NotNull String jobName) {
        if (!isAvailable()) {
            return false;
        }

        try {
            Class<?> jobsApiClass = Class.forName("su.nightexpress.excellentjobs.api.JobsAPI");
            Object plugin = jobsApiClass.getMethod("PLUGIN").invoke(null);
            Class<?> jobsPluginClass = Class.forName("su.nightexpress.excellentjobs.JobsPlugin");
            Object jobManager = jobsPluginClass.getMethod("getJobManager").invoke(plugin);
            Class<?> jobManagerClass = Class.forName("su.nightexpress.excellentjobs.job.impl.JobManager");
            // This check runs on the calling thread and uses the same lower-cased lookup as
            // getJobLevel. Any reflection failure reads as the job not existing, without logging.
            Object job = jobManagerClass.getMethod("getJobById", String.class).invoke(jobManager, jobName.toLowerCase());
            return job != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void validateJobNames(@NotNull Iterable<String> jobNames) {
        if (!isAvailable()) {
            return;
        }

        // Each name costs a full reflective lookup through jobExists. An unknown name is only
        // logged; nothing is thrown or removed.
        for (String jobName : jobNames) {
            if (!jobExists(jobName)) {
                PluginLogger.warn("Job '{}' referenced in config but not found in ExcellentJobs", jobName);
            }
        }
    }
}
