/*
 * Immutable entry pairing a player with an action, its description and a timestamp.
 */
package com.prilezo.mylands.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public record ActivityLog(
    @NotNull UUID playerId,
    @NotNull String action,
    @NotNull String description,
    long timestamp
) {
}
