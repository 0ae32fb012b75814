// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
