package com.prilezo.mylands.model;

import java.util.List;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Represents a quest/objective for players to complete.
 */
public record Quest(
    @NotNull String id,
    @NotNull String name,
    @NotNull String description,
    @NotNull Material material,
    @NotNull List<String> objectives,
    int reward,
    boolean completed
) {
}
