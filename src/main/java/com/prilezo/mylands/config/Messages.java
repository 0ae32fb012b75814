/*
 * Keeps message text in a concurrent map so loading and reading can happen on different threads.
 * The text is stored raw. Each read looks the key up and falls back to the key itself. It then
 * fills placeholders and converts colour codes, in that order. The named accessors only fix the
 * key and, where present, build the placeholder map with Map.of.
 */
package com.prilezo.mylands.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Player messages of the chosen language, by key. Each named method reads the snake_case key of
 * its name; "{placeholder}" parts are filled in and '&' colour codes become '§'.
 */
public class Messages {

    /**
     * Text stays exactly as loaded, with '&' codes; conversion happens on every read, never on
     * store.
     */
    private final Map<String, String> messages = new ConcurrentHashMap<>();

    public void setMessage(@NotNull String key, @NotNull String message) {
        // A second call with the same key replaces the earlier text; ConcurrentHashMap throws
        // NullPointerException on a null key or message.
        messages.put(key, message);
    }

    public int size() {
        // Counts the stored keys only; keys read through get but never set are not counted.
        return messages.size();
    }

    /**
     * A key with no message gives the key itself, so a gap in a language file shows where it is.
     */
    @NotNull
    public String get(@NotNull String key) {
        // Every '&' in the text is converted, for example "&aWelcome" becomes "§aWelcome".
        return messages.getOrDefault(key, key).replace("&", "§");
    }

    @NotNull
    public String get(@NotNull String key, @NotNull Map<String, String> placeholders) {
        // A missing key comes back as the key, which holds no "{...}" parts, so the loop below
        // changes nothing for it.
        String message = messages.getOrDefault(key, key);
        // Each placeholder is replaced at every place it occurs, and values are inserted as given,
        // for example "&aLand {name} made" with name "Farm" becomes "&aLand Farm made" before
        // conversion.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        // Conversion runs after substitution, so an '&' inside a placeholder value, such as a land
        // name, becomes '§' as well.
        return message.replace("&", "§");
    }

    @NotNull
    public String noPermission() {
        return get("no_permission");
    }

    @NotNull
    public String adminUsage() {
        return get("admin_usage");
    }

    @NotNull
    public String adminUnknownCommand() {
        return get("admin_unknown_command");
    }

    @NotNull
    public String invalidFarmName() {
        return get("invalid_farm_name");
    }

    @NotNull
    public String farmOverlaps() {
        return get("farm_overlaps");
    }

    @NotNull
    public String alreadyHasFarm() {
        return get("already_has_farm");
    }

    @NotNull
    public String noFarm() {
        return get("no_farm");
    }

    @NotNull
    public String upgradeWouldOverlap() {
        return get("upgrade_would_overlap");
    }

    @NotNull
    public String maxLevelReached() {
        return get("max_level_reached");
    }

    @NotNull
    public String homeSet() {
        return get("home_set");
    }

    @NotNull
    public String notInFarm() {
        return get("not_in_farm");
    }

    @NotNull
    public String teleportedHome() {
        return get("teleported_home");
    }

    @NotNull
    public String noHomeSet() {
        return get("no_home_set");
    }

    @NotNull
    public String visitOpened() {
        return get("visit_opened");
    }

    @NotNull
    public String visitClosed() {
        return get("visit_closed");
    }

    @NotNull
    public String playerNotFound() {
        return get("player_not_found");
    }

    @NotNull
    public String noPendingInvitation() {
        return get("no_pending_invitation");
    }

    @NotNull
    public String ownerCannotQuit() {
        return get("owner_cannot_quit");
    }

    @NotNull
    public String reloadSuccess() {
        return get("reload_success");
    }

    @NotNull
    public String dbError() {
        return get("db_error");
    }

    @NotNull
    public String farmCreated(@NotNull String name) {
        // Map.of throws NullPointerException on a null value, so callers must pass a name.
        return get("farm_created", Map.of("name", name));
    }

    @NotNull
    public String teleportedToFarm(@NotNull String name) {
        return get("teleported_to_farm", Map.of("name", name));
    }

    @NotNull
    public String visitsClosed(@NotNull String name) {
        return get("visits_closed", Map.of("name", name));
    }

    @NotNull
    public String inviteSent(@NotNull String name) {
        return get("invite_sent", Map.of("name", name));
    }

    @NotNull
    public String inviteReceived(@NotNull String name) {
        return get("invite_received", Map.of("name", name));
    }

    @NotNull
    public String removeSuccess(@NotNull String name) {
        return get("remove_success", Map.of("name", name));
    }

    @NotNull
    public String removedFromFarm(@NotNull String name) {
        return get("removed_from_farm", Map.of("name", name));
    }

    @NotNull
    public String joinSuccess(@NotNull String owner) {
        return get("join_success", Map.of("owner", owner));
    }

    @NotNull
    public String quitSuccess(@NotNull String owner) {
        return get("quit_success", Map.of("owner", owner));
    }

    @NotNull
    public String upgradeSuccessDetailed(int level, int oldSize, int newSize, int gained) {
        // Numbers become text with String.valueOf, so an oldSize of 64 fills "{old_size}" with
        // "64"; the four keys here must match the ones used in the language file.
        return get("upgrade_success_detailed", Map.of(
                "level", String.valueOf(level),
                "old_size", String.valueOf(oldSize),
                "new_size", String.valueOf(newSize),
                "gained", String.valueOf(gained)));
    }

    @NotNull
    public String jobsLevelTooLow(int currentLevel, @NotNull String job, int level) {
        // The keys "current", "job" and "level" are the placeholders this message may use.
        return get("jobs_level_too_low", Map.of(
                "current", String.valueOf(currentLevel),
                "job", job,
                "level", String.valueOf(level)));
    }
}
