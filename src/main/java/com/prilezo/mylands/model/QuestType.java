/*
 * Kinds of quest objective, each with a display name and a one-line description to show players.
 * The constants carry only these two labels, with no target amounts or tracking logic attached.
 */
package com.prilezo.mylands.model;

/**
 * Quest types that can be assigned to players.
 */
public enum QuestType {
    /**
     * These descriptions are plain text with no color codes, unlike those in LandPermission.
     */
    BREAK_BLOCKS("Break Blocks", "Break a specific number of blocks"),
    PLACE_BLOCKS("Place Blocks", "Place a specific number of blocks"),
    HARVEST_CROPS("Harvest Crops", "Harvest crops in your land"),
    SPEND_TIME("Spend Time", "Spend time in your land"),
    VISIT_DAILY("Daily Visit", "Visit your land daily"),
    INVITE_MEMBERS("Invite Members", "Invite co-owners to your land"),
    RECEIVE_VISITORS("Receive Visitors", "Have players visit your land"),
    UPGRADE_LAND("Upgrade Land", "Upgrade your land level"),
    EARN_MONEY("Earn Money", "Earn a specific amount of money"),
    COLLECT_ITEMS("Collect Items", "Collect specific items"),
    KILL_MOBS("Kill Mobs", "Kill mobs in your land");
    
    private final String displayName;
    private final String description;
    
    /**
     * Only stores the two labels. Ordinals follow declaration order, so inserting a constant
     * shifts the ordinals of every constant after it.
     */
    QuestType(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getDescription() {
        return description;
    }
}
