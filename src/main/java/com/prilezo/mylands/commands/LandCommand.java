/*
 * Routes the land command to a handler chosen by its first argument, after any permission and
 * argument checks that handler has, and passes the work to the land manager. Most manager calls
 * return futures, so replies are sent from their callbacks and the handler returns true before the
 * work finishes. Failures are mostly told apart by matching text in exception messages, such as
 * "overlaps" or "Insufficient", so the wording thrown elsewhere and these checks must stay in
 * step. Grade words go to one helper built at construction, and tab completion offers the same
 * subcommand words for the first two arguments.
 */
package com.prilezo.mylands.commands;

import com.prilezo.mylands.config.Messages;
import com.prilezo.mylands.manager.LandManager;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.model.LandLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as both executor and tab completer, and one GradeSubCommand instance handles both the
 * grade commands and their completions.
 */
public class LandCommand implements CommandExecutor, TabCompleter {

    private final LandManager landManager;
    private final Messages messages;
    private final GradeSubCommand gradeSubCommand;

    public LandCommand(@NotNull LandManager landManager) {
        this.landManager = landManager;
        // Read once here, and every handler takes its text through this reference.
        this.messages = landManager.getMessages();
        this.gradeSubCommand = new GradeSubCommand(landManager, landManager.getGradeService());
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Senders that are not players, such as the console, get the no-permission text. Returning
        // true keeps Bukkit from printing the usage line.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.noPermission());
            return true;
        }

        if (args.length == 0) {
            sendHelpMessage(player);
            return true;
        }

        // Only the subcommand word is lowercased, so "Create" and "CREATE" both match; later
        // arguments pass on as typed.
        String subCommand = args[0].toLowerCase();

        // Every handler defined in this class returns true, and an unknown word falls back to the
        // help text.
        return switch (subCommand) {
            case "create" -> handleCreate(player, args);
            case "delete" -> handleDelete(player);
            case "level" -> handleLevel(player);
            case "upgrade" -> handleUpgrade(player);
            case "zone" -> handleZone(player, args);
            case "sethome" -> handleSetHome(player);
            case "home" -> handleHome(player);
            case "visit" -> handleVisit(player, args);
            case "invite" -> handleInvite(player, args);
            case "remove" -> handleRemove(player, args);
            case "join" -> handleJoin(player);
            case "quit" -> handleQuit(player);
            case "menu", "gui" -> handleMenu(player);
            case "grade", "grades", "rank", "ranks" -> gradeSubCommand.handle(player, args);
            case "help" -> { sendHelpMessage(player); yield true; }
            case "admin" -> handleAdmin(player, args);
            case "reload" -> handleReload(player);
            default -> { sendHelpMessage(player); yield true; }
        };
    }

    /**
     * The admin branch needs the reload permission before it even reads args[1], and "reload" is
     * the only admin word it knows.
     */
    private boolean handleAdmin(Player player, String[] args) {
        if (!player.hasPermission("mylands.admin.reload")) {
            player.sendMessage(messages.noPermission());
            return true;
        }
        if (args.length < 2) {
            player.sendMessage(messages.adminUsage());
            return true;
        }
        return switch (args[1].toLowerCase()) {
            case "reload" -> handleReload(player);
            default -> {
                player.sendMessage(messages.adminUnknownCommand());
                yield true;
            }
        };
    }

    private boolean handleCreate(Player player, String[] args) {
        if (!player.hasPermission("mylands.create")) {
            player.sendMessage(messages.noPermission());
            return true;
        }
        // With no name given, the player is recorded in the manager as awaiting a land name and is
        // asked for one instead of being shown an error.
        if (args.length < 2) {
            landManager.addAwaitingLandName(player.getUniqueId());
            player.sendMessage(messages.get("awaiting_name"));
            return true;
        }
        // Every argument after the subcommand is joined with single spaces, so "/lands create
        // Green Hills" gives the name "Green Hills".
        String landName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        landManager.createLand(player, landName)
            .thenAccept(land -> player.sendMessage(messages.farmCreated(landName)))
            .exceptionally(ex -> {
                // Failures from a later stage arrive wrapped, so the inner cause is used when
                // there is one and its message is matched below.
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                String errorMsg = cause.getMessage();
                // The type is checked before any text, so an IllegalArgumentException is always
                // reported as an invalid name, whatever its message says.
                if (cause instanceof IllegalArgumentException) {
                    player.sendMessage(messages.invalidFarmName());
                } else if (errorMsg != null && errorMsg.contains("overlaps")) {
                    player.sendMessage(messages.farmOverlaps());
                } else if (errorMsg != null && errorMsg.contains("Insufficient")) {
                    // The cost shown is read from config when the failure is handled, not when the
                    // command was typed.
                    player.sendMessage(messages.get("insufficient_funds_for_creation", Map.of(
                        "cost", String.valueOf(landManager.getConfigManager().getCreationCost())
                    )));
                } else if (errorMsg != null && errorMsg.contains("already has")) {
                    player.sendMessage(messages.alreadyHasFarm());
                } else {
                    player.sendMessage(messages.get("error_creating_farm", Map.of(
                        "error", errorMsg != null ? errorMsg : "Unknown error"
                    )));
                }
                // Returning null ends the chain with the error already reported to the player.
                return null;
            });
        return true;
    }

    private boolean handleDelete(Player player) {
        if (!player.hasPermission("mylands.delete")) {
            player.sendMessage(messages.noPermission());
            return true;
        }
        // A false result means the player had no land. The failure branch reads the outer
        // exception's message, not its cause.
        landManager.deleteLand(player).thenAccept(success -> {
            if (!success) player.sendMessage(messages.noFarm());
        }).exceptionally(ex -> {
            player.sendMessage(messages.get("error_deleting_farm", Map.of(
                "error", ex.getMessage() != null ? ex.getMessage() : "Unknown error"
            )));
            return null;
        });
        return true;
    }

    private boolean handleLevel(Player player) {
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            Land land = landOpt.get();
            // A level of 3 looks up config for level 4. If no entry exists there, the cost shows
            // "Max Level" and the requirements show "None".
            int nextLevel = land.level() + 1;
            Optional<LandLevel> nextLevelConfig = landManager.getConfigManager().getLandLevel(nextLevel);
            String nextCost = nextLevelConfig.map(lvl -> String.valueOf(lvl.upgradeCost())).orElse("Max Level");
            String jobReqs = nextLevelConfig.map(lvl -> lvl.getRequirementsString()).orElse("None");

            // Increase is sizeIncreasePerLevel times (level - 1). With 5 per level, level 3 shows
            // 10 and level 1 shows 0.
            player.sendMessage(messages.get("farm_level", Map.of(
                "level", String.valueOf(land.level()),
                "increase", String.valueOf(landManager.getConfigManager().getSizeIncreasePerLevel() * (land.level() - 1)),
                "next_cost", nextCost,
                "job_requirements", jobReqs
            )));
        });
        return true;
    }

    private boolean handleUpgrade(Player player) {
        if (!player.hasPermission("mylands.upgrade")) {
            player.sendMessage(messages.noPermission());
            return true;
        }
        // The land is read before upgrading so the old size can be worked out, since the upgrade's
        // result only carries the new level.
        landManager.getLand(player.getUniqueId()).thenAccept(landOptBefore -> {
            if (landOptBefore.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            Land landBefore = landOptBefore.get();
            double oldSize = landManager.getConfigManager().calculateLandSize(landBefore.level());

            landManager.upgradeLand(player).thenAccept(land -> {
                double newSize = landManager.getConfigManager().calculateLandSize(land.level());
                // Sizes are cut to int before the difference is taken. For example, 30.0 to 45.0
                // reports a gain of 15, and 30.7 would show as 30.
                player.sendMessage(messages.upgradeSuccessDetailed(land.level(), (int) oldSize, (int) newSize, (int) (newSize - oldSize)));
            }).exceptionally(ex -> {
                // Only the cause's message is used when a cause exists, so the text matched is the
                // one thrown inside the upgrade.
                String msg = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
                if (msg != null && msg.contains("overlap")) {
                    player.sendMessage(messages.upgradeWouldOverlap());
                } else if (msg != null && msg.contains("Max level")) {
                    player.sendMessage(messages.maxLevelReached());
                } else if (msg != null && msg.contains("Insufficient")) {
                    player.sendMessage(messages.get("insufficient_coins"));
                } else if (msg != null && msg.contains("Job requirements")) {
                    // Job requirement failures send no message here.
                } else {
                    // Any failure whose text matches none of the cases above is reported as having
                    // no farm.
                    player.sendMessage(messages.noFarm());
                }
                return null;
            });
        });
        return true;
    }

    private boolean handleZone(Player player, String[] args) {
        // With no second argument the zone is shown as particles. Any other word except "blocks"
        // gets the usage text.
        String type = args.length >= 2 ? args[1].toLowerCase() : "particles";
        if (!type.equals("particles") && !type.equals("blocks")) {
            player.sendMessage(messages.get("usage_zone"));
            return true;
        }
        landManager.showZone(player, type);
        return true;
    }

    private boolean handleSetHome(Player player) {
        landManager.setHome(player, player.getLocation())
            .thenAccept(land -> player.sendMessage(messages.homeSet()))
            .exceptionally(ex -> {
                // "within" in the message means the player stood outside their land. Every other
                // failure is reported as having no farm.
                if (ex.getMessage() != null && ex.getMessage().contains("within")) {
                    player.sendMessage(messages.notInFarm());
                } else {
                    player.sendMessage(messages.noFarm());
                }
                return null;
            });
        return true;
    }

    private boolean handleHome(Player player) {
        // A false result means no home was set, and the player gets a message either way.
        landManager.teleportHome(player).thenAccept(success -> {
            if (success) {
                player.sendMessage(messages.teleportedHome());
            } else {
                player.sendMessage(messages.noHomeSet());
            }
        });
        return true;
    }

    private boolean handleVisit(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(messages.get("usage_visit"));
            return true;
        }
        String target = args[1];
        // "open" and "close" are taken as the visit toggle for the player's own land before any
        // lookup by name, so they never name a target player.
        if (target.equalsIgnoreCase("open") || target.equalsIgnoreCase("close")) {
            boolean open = target.equalsIgnoreCase("open");
            landManager.setVisitsOpen(player.getUniqueId(), open)
                .thenAccept(land -> player.sendMessage(open ? messages.visitOpened() : messages.visitClosed()));
        } else {
            // Bukkit.getPlayer finds only online players, so visiting an offline owner ends with
            // player-not-found.
            Player targetPlayer = Bukkit.getPlayer(target);
            if (targetPlayer == null) {
                player.sendMessage(messages.playerNotFound());
                return true;
            }
            // A false result is reported as the target having closed their visits.
            landManager.visitLand(player, targetPlayer.getUniqueId()).thenAccept(success -> {
                if (success) {
                    player.sendMessage(messages.teleportedToFarm(targetPlayer.getName()));
                } else {
                    player.sendMessage(messages.visitsClosed(targetPlayer.getName()));
                }
            });
        }
        return true;
    }

    private boolean handleInvite(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(messages.get("usage_invite"));
            return true;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(messages.playerNotFound());
            return true;
        }
        try {
            // The invite call is synchronous. A false result sends nothing to either player, and
            // an IllegalStateException's message is sent to the inviter as it is.
            if (landManager.inviteCoOwner(player.getUniqueId(), target.getUniqueId())) {
                player.sendMessage(messages.inviteSent(target.getName()));
                target.sendMessage(messages.inviteReceived(player.getName()));
            }
        } catch (IllegalStateException ex) {
            player.sendMessage(ex.getMessage());
        }
        return true;
    }

    private boolean handleRemove(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(messages.get("usage_remove"));
            return true;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(messages.playerNotFound());
            return true;
        }
        // Both players are told on success. The target was found online at the time of the lookup.
        landManager.removeCoOwner(player.getUniqueId(), target.getUniqueId())
            .thenAccept(land -> {
                player.sendMessage(messages.removeSuccess(target.getName()));
                target.sendMessage(messages.removedFromFarm(player.getName()));
            })
            .exceptionally(ex -> {
                // The cause's own message, when present, is sent straight to the player as chat
                // text.
                player.sendMessage(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
                return null;
            });
        return true;
    }

    private boolean handleJoin(Player player) {
        // The pending invitation is checked at once, so a player without one gets a message and no
        // future is started.
        if (!landManager.hasPendingInvitation(player.getUniqueId())) {
            player.sendMessage(messages.noPendingInvitation());
            return true;
        }
        // The join message names the owner of the land returned by the accept call.
        landManager.acceptInvitation(player.getUniqueId())
            .thenAccept(land -> player.sendMessage(messages.joinSuccess(landManager.playerName(land.ownerId()))))
            .exceptionally(ex -> {
                player.sendMessage(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
                return null;
            });
        return true;
    }

    private boolean handleQuit(Player player) {
        // The owner's name is taken before quitting, since quitting answers nothing about the land.
        String owner = landManager.getLandService().getAllLands().stream()
            .filter(land -> land.isCoOwner(player.getUniqueId()))
            .findFirst().map(land -> landManager.playerName(land.ownerId())).orElse("");
        // If the player co-owns no land, the owner name is an empty string and the quit call's
        // result decides what the player sees.
        landManager.quitLand(player.getUniqueId())
            .thenAccept(v -> player.sendMessage(messages.quitSuccess(owner)))
            .exceptionally(ex -> {
                // "owner" in the message means the player owns the land and so cannot quit it.
                if (ex.getMessage() != null && ex.getMessage().contains("owner")) {
                    player.sendMessage(messages.ownerCannotQuit());
                } else {
                    player.sendMessage(messages.noFarm());
                }
                return null;
            });
        return true;
    }

    /**
     * This is reached both as "/lands reload" and through the admin branch, so the permission is
     * checked here for the direct path too.
     */
    private boolean handleReload(Player player) {
        if (!player.hasPermission("mylands.admin.reload")) {
            player.sendMessage(messages.noPermission());
            return true;
        }
        // Reload runs synchronously, so the success message follows once it returns.
        landManager.reload();
        player.sendMessage(messages.reloadSuccess());
        return true;
    }

    private boolean handleMenu(Player player) {
        if (!player.hasPermission("mylands.menu")) {
            player.sendMessage(messages.noPermission());
            return true;
        }
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            landManager.openLandMenu(player, landOpt.get());
        }).exceptionally(ex -> {
            player.sendMessage(messages.dbError());
            return null;
        });
        return true;
    }

    /**
     * The help lines are sent in a fixed order. The grade line is fixed text rather than a message
     * key, and the admin line is shown only to holders of the reload permission.
     */
    private void sendHelpMessage(Player player) {
        player.sendMessage(messages.get("help_title"));
        player.sendMessage(messages.get("help_menu"));
        player.sendMessage(messages.get("help_create"));
        player.sendMessage(messages.get("help_level"));
        player.sendMessage(messages.get("help_upgrade"));
        player.sendMessage(messages.get("help_delete"));
        player.sendMessage(messages.get("help_zone"));
        player.sendMessage(messages.get("help_sethome"));
        player.sendMessage(messages.get("help_home"));
        player.sendMessage(messages.get("help_visit"));
        player.sendMessage(messages.get("help_invite"));
        player.sendMessage(messages.get("help_remove"));
        player.sendMessage(messages.get("help_join"));
        player.sendMessage(messages.get("help_quit"));
        player.sendMessage("§e/lands grade menu§7 - Manage land grades and permissions.");
        if (player.hasPermission("mylands.admin.reload")) {
            player.sendMessage(messages.get("help_admin_reload"));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The list is returned whole, not narrowed by what the player has typed. Aliases such as
        // "ranks" and a bare "reload" are not offered.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>(Arrays.asList(
                "menu", "gui", "grade", "create", "delete", "level", "upgrade", "zone", "sethome", "home", "visit", "invite", "remove", "join", "quit", "help"
            ));
            if (sender.hasPermission("mylands.admin.reload")) {
                completions.add("admin");
            }
            return completions;
        }
        if (args.length == 2) {
            return switch (args[0].toLowerCase()) {
                // Returning null lets Bukkit suggest the names of online players, which suits the
                // two commands that take a player name.
                case "invite", "remove" -> null;
                case "zone" -> Arrays.asList("particles", "blocks");
                case "visit" -> Arrays.asList("open", "close");
                case "grade", "grades", "rank", "ranks" -> gradeSubCommand.getTabCompletions(args);
                case "admin" -> sender.hasPermission("mylands.admin.reload") ? List.of("reload") : Collections.emptyList();
                default -> Collections.emptyList();
            };
        }
        // Three or more arguments get no suggestions, even under the grade subcommand.
        return Collections.emptyList();
    }
}
