/*
 * Reads quest settings out of a loaded configuration map and turns them into typed values: quests
 * grouped by type, the list of quest types, reward commands and chat messages. Each public getter
 * reads the shared map again on every call and builds a new result, so the getters can be called
 * in any order and more than once. Each quest entry goes through parseQuestData. That method
 * accepts either a Bukkit ConfigurationSection or a plain Map and relies on small converters that
 * return null or a fallback rather than throwing on a value of the wrong type. Progress is printed
 * to standard output and written through dbg as the getters run.
 */
package com.prilezo.mylands.config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration des quêtes
 */
public class QuestConfig {

    /**
     * Top-level settings, keyed by section names such as quests, quest_types, rewards and
     * messages. The getters only read this map and never write to it.
     */
    private final Map<String, Object> config;

    // Appends one JSON debug line to a local log file, ignoring any failure
    private static void dbg(String loc, String msg, String data, String hid) {
        try {
            // A null data becomes an empty JSON object. Otherwise backslashes are escaped before
            // quotes, so the backslashes added for quotes are not doubled: a"b becomes a\"b. The
            // loc and hid values are inserted without escaping.
            String d = data != null ? "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : "{}";
            String json = "{\"location\":\"" + loc + "\",\"message\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"data\":{\"val\":" + d + "},\"hypothesisId\":\"" + hid + "\",\"timestamp\":" + System.currentTimeMillis() + "}";
            // Opens the file in append mode and creates it on first use, so each call adds one
            // line. The bytes use the platform default charset.
            Files.write(Paths.get("c:\\Users\\devuser\\IdeaProjects\\MyCommands\\.cursor\\debug.log"), (json + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {}
    }

    /**
     * Keeps the given map as it is. Because the getters read it on every call, later changes to
     * that map show up in later results.
     */
    public QuestConfig(@NotNull Map<String, Object> config) {
        this.config = config;
    }

    /**
     * Walks two levels, quest types and then the quest ids under each type, whether the quests
     * value is a plain Map or a ConfigurationSection. A type whose value is not itself a map or
     * section is left out of the result. A type whose quests all fail to parse still appears with
     * an empty list. A quests value that is missing or of any other type gives an empty map.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public Map<String, List<QuestData>> getAllQuests() {
        Map<String, List<QuestData>> allQuests = new HashMap<>();

        Object questsObj = config.get("quests");
        dbg("QuestConfig.java:35", "questsObj type", questsObj != null ? questsObj.getClass().getName() : "null", "H1");

        if (questsObj instanceof Map) {
            Map<?, ?> questsMap = (Map<?, ?>) questsObj;
            dbg("QuestConfig.java:38", "Map branch", "size=" + questsMap.size(), "H4");
            System.out.println("[QuestConfig] Found quests map with " + questsMap.size() + " entries");

            for (Map.Entry<?, ?> entry : questsMap.entrySet()) {
                // A key that is not a String, for example a numeric YAML key, is turned into its text.
                String questType = String.valueOf(entry.getKey());
                Object questTypeData = entry.getValue();

                System.out.println("[QuestConfig] Processing quest type: " + questType);
                if (questTypeData instanceof Map) {
                    Map<?, ?> typeMap = (Map<?, ?>) questTypeData;
                    dbg("QuestConfig.java:46", "typeMap size", String.valueOf(typeMap.size()), "H2");
                    List<QuestData> questList = new ArrayList<>();

                    // Quests that parseQuestData rejects are skipped, so the list holds only the
                    // parsed ones, in the map's iteration order.
                    for (Map.Entry<?, ?> questEntry : typeMap.entrySet()) {
                        String questId = String.valueOf(questEntry.getKey());
                        Object qVal = questEntry.getValue();
                        dbg("QuestConfig.java:51", "questData class (Map branch)", qVal != null ? qVal.getClass().getName() : "null", "H1");
                        QuestData questData = parseQuestData(questId, qVal);

                        if (questData != null) {
                            questList.add(questData);
                            System.out.println("[QuestConfig] Loaded quest: " + questId);
                        }
                    }

                    // put replaces an earlier list if two keys turn into the same text, such as
                    // the number 1 and the string "1".
                    allQuests.put(questType, questList);
                    System.out.println("[QuestConfig] Added " + questList.size() + " quests for type: " + questType);
                }
            }
        } else if (questsObj instanceof ConfigurationSection) {
            ConfigurationSection questsSection = (ConfigurationSection) questsObj;
            int keys = questsSection.getKeys(false).size();
            dbg("QuestConfig.java:62", "ConfigurationSection branch", "keys=" + keys, "H4");
            System.out.println("[QuestConfig] Found ConfigurationSection with " + keys + " entries");

            // getKeys(false) returns only the direct children, here the type names. The quests
            // nested under each type are read in the loop below.
            for (String questType : questsSection.getKeys(false)) {
                Object questTypeData = questsSection.get(questType);
                System.out.println("[QuestConfig] Processing quest type: " + questType);

                if (questTypeData instanceof ConfigurationSection) {
                    ConfigurationSection typeSection = (ConfigurationSection) questTypeData;
                    Set<String> questKeys = typeSection.getKeys(false);
                    dbg("QuestConfig.java:72", "typeSection quest keys count", String.valueOf(questKeys.size()) + " keys=" + questKeys, "H2");
                    List<QuestData> questList = new ArrayList<>();

                    for (String questId : questKeys) {
                        // The value is passed on whatever its type; parseQuestData accepts a
                        // section or a Map and returns null for anything else.
                        Object questData = typeSection.get(questId);
                        dbg("QuestConfig.java:76", "questData class (ConfigSection branch)", questData != null ? questData.getClass().getName() : "null", "H1");
                        QuestData parsedQuest = parseQuestData(questId, questData);

                        if (parsedQuest != null) {
                            questList.add(parsedQuest);
                            System.out.println("[QuestConfig] Loaded quest: " + questId);
                        }
                    }

                    allQuests.put(questType, questList);
                    System.out.println("[QuestConfig] Added " + questList.size() + " quests for type: " + questType);
                }
            }
        } else {
            System.out.println("[QuestConfig] No quests map found or wrong type: " + (questsObj != null ? questsObj.getClass().getName() : "null"));
        }

        System.out.println("[QuestConfig] Returning " + allQuests.size() + " quest types");
        return allQuests;
    }

    @NotNull
    public List<String> getQuestTypes() {
        Object questTypesObj = config.get("quest_types");

        // Only String elements of quest_types are kept, so a list of numbers yields an empty list
        // rather than the defaults. The built-in list is used only when the key is missing or its
        // value is not a list.
        if (questTypesObj instanceof List) {
            List<String> types = new ArrayList<>();
            for (Object type : (List<?>) questTypesObj) {
                if (type instanceof String) {
                    types.add((String) type);
                }
            }
            return types;
        }

        // List.of returns an unmodifiable list, so callers cannot add to the result in this case,
        // unlike the ArrayList returned above.
        return List.of("harvest_crops", "break_blocks", "place_blocks", "login_daily", "invite_members", "enable_visits", "reach_level");
    }

    /**
     * An entry is kept only when both command and message are Strings; an entry missing either is
     * dropped without notice. Example: {vip: {command: "give", message: 5}} yields no entry for
     * vip.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public Map<String, RewardConfig> getRewards() {
        Map<String, RewardConfig> rewards = new HashMap<>();

        Object rewardsObj = config.get("rewards");
        if (rewardsObj instanceof Map) {
            Map<?, ?> rewardsMap = (Map<?, ?>) rewardsObj;
            for (Map.Entry<?, ?> entry : rewardsMap.entrySet()) {
                // getString turns a key that is not a String into null. HashMap accepts one null
                // key, so all such entries share it and the last one read wins.
                String rewardType = getString(entry.getKey());
                Object rewardData = entry.getValue();

                if (rewardData instanceof Map) {
                    Map<?, ?> rewardMap = (Map<?, ?>) rewardData;
                    String command = getString(rewardMap.get("command"));
                    String message = getString(rewardMap.get("message"));

                    if (command != null && message != null) {
                        rewards.put(rewardType, new RewardConfig(command, message));
                    }
                }
            }
        }

        return rewards;
    }

    /**
     * Configured messages are read first, then eight fixed keys are filled with French defaults
     * only where none was given, so configured text always takes precedence.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public Map<String, String> getMessages() {
        Map<String, String> messages = new HashMap<>();

        Object messagesObj = config.get("messages");
        if (messagesObj instanceof Map) {
            Map<?, ?> messagesMap = (Map<?, ?>) messagesObj;
            for (Map.Entry<?, ?> entry : messagesMap.entrySet()) {
                String key = getString(entry.getKey());
                Object value = entry.getValue();

                // A value that is not a String, such as a number, is skipped; if its key is one of
                // the defaulted ones, the default takes its place.
                if (value instanceof String) {
                    messages.put(key, (String) value);
                }
            }
        }

        // Valeurs par défaut si non définies
        if (!messages.containsKey("quest_completed")) {
            messages.put("quest_completed", "&a&l\u2714 Qu\u00eate Termin\u00e9e !");
        }
        if (!messages.containsKey("quest_already_completed")) {
            messages.put("quest_already_completed", "&cCette qu\u00eate est d\u00e9j\u00e0 termin\u00e9e.");
        }
        if (!messages.containsKey("quest_not_found")) {
            messages.put("quest_not_found", "&cQu\u00eate introuvable.");
        }
        if (!messages.containsKey("quest_disabled")) {
            messages.put("quest_disabled", "&cCette qu\u00eate est d\u00e9sactiv\u00e9e.");
        }
        if (!messages.containsKey("level_required")) {
            // %required_level% here and %current% and %target% below stay as literal text; nothing
            // in this class replaces them.
            messages.put("level_required", "&cVous devez \u00eatre niveau %required_level% pour cette qu\u00eate.");
        }
        if (!messages.containsKey("daily_reset")) {
            messages.put("daily_reset", "&7Les qu\u00eates quotidiennes ont \u00e9t\u00e9 r\u00e9initialis\u00e9es.");
        }
        if (!messages.containsKey("quest_started")) {
            messages.put("quest_started", "&e&l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        }
        if (!messages.containsKey("quest_progress")) {
            messages.put("quest_progress", "&7Progression: %current%/%target%");
        }

        return messages;
    }

    /**
     * Returns null when the entry is neither a section nor a map, or when building the record
     * throws. Missing enabled defaults to true, daily_reset to false and required_level to 1, and
     * a missing material becomes PAPER. The reward is unboxed into the record's int, so a missing
     * or non-numeric reward throws NullPointerException. The catch turns that into null, and the
     * quest is dropped.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private QuestData parseQuestData(@NotNull String questId, @Nullable Object questData) {
        System.out.println("[QuestConfig] Parsing quest data for: " + questId);
        System.out.println("[QuestConfig] Quest data type: " + (questData != null ? questData.getClass().getName() : "null"));

        Map<String, Object> questMap;

        if (questData instanceof ConfigurationSection) {
            ConfigurationSection section = (ConfigurationSection) questData;
            // getValues(true) also walks nested sections and adds their keys as dotted paths.
            // Direct keys such as name and reward are still present with their own values.
            questMap = section.getValues(true);
        } else if (questData instanceof Map) {
            // The cast is unchecked. Keys that are not Strings stay in the map, and the String
            // lookups below simply miss them.
            questMap = (Map<String, Object>) questData;
        } else {
            dbg("QuestConfig.java:205", "parseQuestData: questData neither Map nor ConfigSection", questData != null ? questData.getClass().getName() : "null", "H1");
            return null;
        }

        try {
            System.out.println("[QuestConfig] Quest map keys: " + questMap.keySet());

            String name = getString(questMap.get("name"));
            String description = getString(questMap.get("description"));
            String materialStr = getString(questMap.get("material"));
            String icon = getString(questMap.get("icon"));
            Boolean enabled = getBoolean(questMap.get("enabled"));
            Boolean dailyReset = getBoolean(questMap.get("daily_reset"));
            Integer requiredLevel = getInteger(questMap.get("required_level"));
            Integer reward = getInteger(questMap.get("reward"));
            String rewardType = getString(questMap.get("reward_type"));

            System.out.println("[QuestConfig] Parsed values - name: " + name + ", enabled: " + enabled + ", reward: " + reward);

            Object objectivesObj = questMap.get("objectives");
            List<String> objectives = new ArrayList<>();
            // Only String items are kept; a missing objectives value or one that is not a list
            // gives an empty list, never null.
            if (objectivesObj instanceof List) {
                List<?> objectivesList = (List<?>) objectivesObj;
                for (Object obj : objectivesList) {
                    if (obj instanceof String) {
                        objectives.add((String) obj);
                    }
                }
            }
            System.out.println("[QuestConfig] Objectives found: " + objectives.size());

            Material material = parseMaterial(materialStr);
            System.out.println("[QuestConfig] Material parsed: " + material);

            QuestData result = new QuestData(
                    questId,
                    name,
                    description,
                    material,
                    icon,
                    objectives,
                    reward,
                    rewardType,
                    enabled != null ? enabled : true,
                    dailyReset != null ? dailyReset : false,
                    requiredLevel != null ? requiredLevel : 1
            );

            System.out.println("[QuestConfig] Successfully parsed quest: " + questId);
            return result;
        } catch (Exception e) {
            System.out.println("[QuestConfig] Error parsing quest " + questId + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    private String getString(@Nullable Object obj) {
        // Only an actual String passes. Numbers and booleans are not converted to text, so a name
        // written as 42 comes back null.
        return obj instanceof String ? (String) obj : null;
    }

    @Nullable
    private Boolean getBoolean(@Nullable Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        // Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" give
        // false rather than null.
        if (obj instanceof String) {
            return Boolean.parseBoolean((String) obj);
        }
        return null;
    }

    @Nullable
    private Integer getInteger(@Nullable Object obj) {
        // Only an Integer or numeric text is accepted; a Long, a Double or text such as "12.5"
        // gives null.
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        if (obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @NotNull
    private Material parseMaterial(@Nullable String materialStr) {
        // PAPER is the fallback both for a missing name and for a name that matches no Material
        // constant.
        if (materialStr == null) {
            return Material.PAPER;
        }
        try {
            // The name is upper-cased before lookup, so "wheat" matches WHEAT. The root locale
            // is used for the case change, whatever the server's locale.
            return Material.valueOf(materialStr.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Material.PAPER;
        }
    }

    /**
     * Pairs a reward's command with its message; getRewards builds one only when both are Strings.
     */
    public record RewardConfig(@NotNull String command, @NotNull String message) {
        @NotNull
        public String command() {
            return command;
        }

        @NotNull
        public String message() {
            return message;
        }
    }

    /**
     * Données d'une quête
     */
    public record QuestData(
            @NotNull String id,
            @NotNull String name,
            @NotNull String description,
            @NotNull Material material,
            @NotNull String icon,
            @NotNull List<String> objectives,
            int reward,
            @NotNull String rewardType,
            boolean enabled,
            boolean dailyReset,
            int requiredLevel
    ) {
        @NotNull
        public String id() {
            return id;
        }

        @NotNull
        public String name() {
            return name;
        }

        @NotNull
        public String description() {
            return description;
        }

        @NotNull
        public Material material() {
            return material;
        }

        @NotNull
        public String icon() {
            return icon;
        }

        @NotNull
        public List<String> objectives() {
            // Returns the list built in parseQuestData itself, not a copy, so changes made through
            // it change this record's contents.
            return objectives;
        }

        @NotNull
        public String rewardType() {
            return rewardType;
        }
    }
}
