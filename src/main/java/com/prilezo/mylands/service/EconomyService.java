/*
 * Wraps the Vault economy provider registered with the Bukkit services manager so the plugin can
 * check, read, withdraw and deposit player money and format amounts. The provider is looked up
 * once in the constructor. When the economy is off in configuration or no provider is registered,
 * each of the other methods returns a fixed answer instead of calling Vault. Balance queries and
 * transactions run through CompletableFuture.supplyAsync on the common fork-join pool, so callers
 * must use a callback or join the result.
 */
package com.prilezo.mylands.service;

import com.prilezo.mylands.util.PluginLogger;

import java.util.concurrent.CompletableFuture;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;

public class EconomyService {

    private final Economy economy;
    /**
     * Keeps the configuration flag as given, even when no provider was found; isEnabled combines
     * it with the provider check.
     */
    private final boolean enabled;

    public EconomyService(@NotNull Plugin plugin, boolean enabled) {
        this.enabled = enabled;
        
        if (!enabled) {
            this.economy = null;
            PluginLogger.info("Economy system disabled in configuration");
            return;
        }

        RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager()
                .getRegistration(Economy.class);

        // Without a registered Vault economy, economy stays null, so isEnabled returns false from
        // then on even though enabled may be true.
        if (rsp == null) {
            PluginLogger.warn("Vault economy not found, economy features will be disabled");
            this.economy = null;
        } else {
            this.economy = rsp.getProvider();
            PluginLogger.info("Economy system initialized with {}", economy.getName());
        }
    }

    public boolean isEnabled() {
        return enabled && economy != null;
    }

    public CompletableFuture<Boolean> has(@NotNull OfflinePlayer player, double amount) {
        // With the economy off, checks, withdrawals and deposits report success without moving
        // money, so paid actions become free; getBalance reports 0.0 instead.
        if (!isEnabled()) {
            return CompletableFuture.completedFuture(true);
        }
        
        return CompletableFuture.supplyAsync(() -> economy.has(player, amount));
    }

    public CompletableFuture<Double> getBalance(@NotNull OfflinePlayer player) {
        if (!isEnabled()) {
            return CompletableFuture.completedFuture(0.0);
        }
        
        return CompletableFuture.supplyAsync(() -> economy.getBalance(player));
    }

    public CompletableFuture<Boolean> withdraw(@NotNull OfflinePlayer player, double amount) {
        if (!isEnabled()) {
            return CompletableFuture.completedFuture(true);
        }
        
        return CompletableFuture.supplyAsync(() -> {
            // Checking the balance first turns an insufficient balance into a plain false with no
            // warning logged; only a rejected withdrawPlayer call is logged.
            if (!economy.has(player, amount)) {
                return false;
            }
            
            EconomyResponse response = economy.withdrawPlayer(player, amount);
            if (response.transactionSuccess()) {
                PluginLogger.debug("Withdrew {} from player {}", amount, player.getName());
                return true;
            } else {
                PluginLogger.warn("Failed to withdraw {} from player {}: {}", 
                        amount, player.getName(), response.errorMessage);
                return false;
            }
        });
    }

    public CompletableFuture<Boolean> deposit(@NotNull OfflinePlayer player, double amount) {
        if (!isEnabled()) {
            return CompletableFuture.completedFuture(true);
        }
        
        return CompletableFuture.supplyAsync(() -> {
            EconomyResponse response = economy.depositPlayer(player, amount);
            if (response.transactionSuccess()) {
                PluginLogger.debug("Deposited {} to player {}", amount, player.getName());
                return true;
            } else {
                PluginLogger.warn("Failed to deposit {} to player {}: {}", 
                        amount, player.getName(), response.errorMessage);
                return false;
            }
        });
    }

    /**
     * Without Vault, the amount is printed with two decimals in the default locale; for example,
     * 12.5 becomes 12.50 where the decimal sign is a dot.
     */
    public String format(double amount) {
        if (!isEnabled()) {
            return String.format("%.2f", amount);
        }
        return economy.format(amount);
    }

    /**
     * The singular and plural fallbacks are the same word, so messages read the same with or
     * without a provider.
     */
    public String getCurrencyName() {
        if (!isEnabled()) {
            return "coins";
        }
        return economy.currencyNameSingular();
    }

    public String getCurrencyNamePlural() {
        if (!isEnabled()) {
            return "coins";
        }
        return economy.currencyNamePlural();
    }
}
