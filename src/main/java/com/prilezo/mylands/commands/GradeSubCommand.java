/*
 * Runs the grade sub-commands for a player's own land: handle reads the action word from args[1]
 * and passes the player and the full argument array to one handler per action. Handlers check
 * argument counts and number formats first, then ask LandManager for the land tied to the player's
 * UUID and do the rest in a callback on that future, so replies can arrive after handle has
 * already returned true. Grades are always read and changed through GradeService, keyed by the
 * land owner's id plus a lower-cased grade id. Edits build a whole new Grade from the old one with
 * a single field swapped and hand it to updateGrade.
 */
package com.prilezo.mylands.commands;

import com.prilezo.mylands.config.Messages;
import com.prilezo.mylands.gui.GradesMenuGui;
import com.prilezo.mylands.manager.LandManager;
import com.prilezo.mylands.model.Grade;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.model.LandPermission;
import com.prilezo.mylands.service.GradeService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Grade system sub-commands.
 * 
 * <p>Commands:</p>
 * <ul>
 *   <li>/lands grade menu - Open grades menu</li>
 *   <li>/lands grade list - List all grades</li>
 *   <li>/lands grade create &lt;name&gt; - Create new grade</li>
 *   <li>/lands grade delete &lt;id&gt; - Delete grade</li>
 *   <li>/lands grade rename &lt;id&gt; &lt;name&gt; - Rename grade</li>
 *   <li>/lands grade color &lt;id&gt; &lt;color&gt; - Change grade color</li>
 *   <li>/lands grade priority &lt;id&gt; &lt;priority&gt; - Change priority</li>
 *   <li>/lands grade assign &lt;player&gt; &lt;id&gt; - Assign grade to player</li>
 *   <li>/lands grade info &lt;id&gt; - Show grade info</li>
 * </ul>
 */
public class GradeSubCommand {
    
    /**
     * Used to look up the land behind each command and to reach the GUI manager for the menu
     * action.
     */
    private final LandManager landManager;
    private final GradeService gradeService;
    /**
     * Taken from the land manager once in the constructor and only used here for the no-land
     * reply.
     */
    private final Messages messages;
    
    public GradeSubCommand(@NotNull LandManager landManager, @NotNull GradeService gradeService) {
        this.landManager = landManager;
        this.gradeService = gradeService;
        this.messages = landManager.getMessages();
    }
    
    /**
     * args[0] is the word that selected this class, so the action sits at args[1] and is
     * lower-cased before matching, letting "LIST" and "list" behave the same. Too few arguments or
     * an unknown action shows the help. Every handler returns true in all of its branches,
     * including usage errors, so this method returns true whenever one is reached.
     */
    public boolean handle(@NotNull Player player, @NotNull String[] args) {
        if (args.length < 2) {
            sendHelp(player);
            return true;
        }
        
        String subCommand = args[1].toLowerCase();
        
        return switch (subCommand) {
            case "menu", "gui" -> handleMenu(player);
            case "list" -> handleList(player);
            case "create" -> handleCreate(player, args);
            case "delete" -> handleDelete(player, args);
            case "rename" -> handleRename(player, args);
            case "color" -> handleColor(player, args);
            case "priority" -> handlePriority(player, args);
            case "assign" -> handleAssign(player, args);
            case "info" -> handleInfo(player, args);
            default -> {
                sendHelp(player);
                yield true;
            }
        };
    }
    
    /**
     * Grades are printed in the order getGrades returns them, one line each with the coloured
     * name, the priority and the number of permissions.
     */
    private boolean handleList(@NotNull Player player) {
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            List<Grade> grades = gradeService.getGrades(land.ownerId());
            
            player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
            player.sendMessage("§6§lLand Grades");
            player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
            
            if (grades.isEmpty()) {
                player.sendMessage("§7No grades found. Use §e/lands grade create §7to create one.");
            } else {
                for (Grade grade : grades) {
                    player.sendMessage("§8▪ " + grade.getColoredName() + 
                        " §7(Priority: §e" + grade.priority() + 
                        "§7, Perms: §e" + grade.permissions().size() + "§7)");
                }
            }
            
            player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        });
        
        return true;
    }
    
    /**
     * The menu is built with the same GuiManager that opens it, and only after the land lookup
     * succeeds.
     */
    private boolean handleMenu(@NotNull Player player) {
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            landManager.getGuiManager().openGui(player, 
                new GradesMenuGui(landManager.getGuiManager(), land, gradeService));
        });
        
        return true;
    }
    
    /**
     * The name is required, so fewer than three arguments stops here without any land lookup.
     */
    private boolean handleCreate(@NotNull Player player, @NotNull String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /lands grade create <name>");
            return true;
        }
        
        // Every word from args[2] onward is joined with single spaces, so "grade create Senior
        // Builder" gives the name "Senior Builder".
        String gradeName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            
            // Create grade with default color, icon and priority
            String gradeId = gradeName.toLowerCase().replace(" ", "_");
            // The id comes from the name: lower-cased with spaces turned into underscores, so
            // "Senior Builder" becomes "senior_builder". Other commands lower-case the id the user
            // types, so "delete Senior_Builder" still reaches this grade. The new grade starts
            // with colour "§7", icon NAME_TAG, priority 3, an empty permission set and the
            // non-default flag.
            Grade newGrade = new Grade(
                gradeId,
                land.ownerId(),
                gradeName,
                "§7",
                "NAME_TAG",
                3,
                new HashSet<>(),
                false
            );
            
            // createGrade reports success as a boolean, and both outcomes are only reported to the
            // player.
            if (gradeService.createGrade(newGrade)) {
                player.sendMessage("§a§l✔ Grade §f" + gradeName + " §acreated!");
                player.sendMessage("§7Use §e/lands grade menu §7to edit permissions.");
            } else {
                player.sendMessage("§c§l✖ Failed to create grade! (Max grades reached or grade already exists)");
            }
        });
        
        return true;
    }
    
    private boolean handleDelete(@NotNull Player player, @NotNull String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /lands grade delete <gradeId>");
            return true;
        }
        
        // Lower-casing matches the form in which create derives ids.
        String gradeId = args[2].toLowerCase();
        
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            
            // A false result from deleteGrade leads to the failure message and nothing else.
            if (gradeService.deleteGrade(land.ownerId(), gradeId)) {
                player.sendMessage("§a§l✔ Grade deleted!");
            } else {
                player.sendMessage("§c§l✖ Failed to delete grade! (Grade not found or is default)");
            }
        });
        
        return true;
    }
    
    private boolean handleRename(@NotNull Player player, @NotNull String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /lands grade rename <gradeId> <newName>");
            return true;
        }
        
        String gradeId = args[2].toLowerCase();
        // The new name may contain spaces because all words from args[3] onward are joined; the id
        // is kept, so "rename senior_builder Head Builder" still addresses the grade as
        // senior_builder afterwards.
        String newName = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            // A null result means no grade with this id exists for this land owner, and the
            // command ends with a message.
            Grade grade = gradeService.getGrade(land.ownerId(), gradeId);
            
            if (grade == null) {
                player.sendMessage("§c§l✖ Grade not found!");
                return;
            }
            
            // Every field but the name is copied from the current grade, including its permission
            // set and default flag.
            Grade updatedGrade = new Grade(
                grade.id(),
                grade.landOwnerId(),
                newName,
                grade.color(),
                grade.icon(),
                grade.priority(),
                grade.permissions(),
                grade.isDefault()
            );
            
            if (gradeService.updateGrade(updatedGrade)) {
                player.sendMessage("§a§l✔ Grade renamed to §f" + newName);
            } else {
                player.sendMessage("§c§l✖ Failed to rename grade!");
            }
        });
        
        return true;
    }
    
    private boolean handleColor(@NotNull Player player, @NotNull String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /lands grade color <gradeId> <color>");
            player.sendMessage("§7Colors: §00 §11 §22 §33 §44 §55 §66 §77 §88 §99 §aa §bb §cc §dd §ee §ff");
            return true;
        }
        
        String gradeId = args[2].toLowerCase();
        // The argument is used as typed apart from the prefix added below, so "a" becomes "§a"
        // while "§a" stays unchanged.
        String color = args[3];
        
        // Add § if not present
        if (!color.startsWith("§")) {
            color = "§" + color;
        }
        
        // color is reassigned above, so the lambda captures this single-assignment copy.
        String finalColor = color;
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            Grade grade = gradeService.getGrade(land.ownerId(), gradeId);
            
            if (grade == null) {
                player.sendMessage("§c§l✖ Grade not found!");
                return;
            }
            
            // Only the colour field differs from the stored grade.
            Grade updatedGrade = new Grade(
                grade.id(),
                grade.landOwnerId(),
                grade.name(),
                finalColor,
                grade.icon(),
                grade.priority(),
                grade.permissions(),
                grade.isDefault()
            );
            
            if (gradeService.updateGrade(updatedGrade)) {
                // The confirmation puts the new colour code straight before the grade name, so the
                // player sees the name in that colour.
                player.sendMessage("§a§l✔ Grade color updated to " + finalColor + grade.name());
            } else {
                player.sendMessage("§c§l✖ Failed to update color!");
            }
        });
        
        return true;
    }
    
    private boolean handlePriority(@NotNull Player player, @NotNull String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /lands grade priority <gradeId> <1-10>");
            return true;
        }
        
        String gradeId = args[2].toLowerCase();
        int priority;
        
        try {
            // Text that is not an integer, such as "abc", falls to the catch block; integers
            // outside 1 to 10 inclusive, such as 0 or 11, are rejected. Both cases end before any
            // land lookup.
            priority = Integer.parseInt(args[3]);
            if (priority < 1 || priority > 10) {
                player.sendMessage("§c§l✖ Priority must be between 1 and 10!");
                return true;
            }
        } catch (NumberFormatException e) {
            player.sendMessage("§c§l✖ Invalid priority number!");
            return true;
        }
        
        int finalPriority = priority;
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            Grade grade = gradeService.getGrade(land.ownerId(), gradeId);
            
            if (grade == null) {
                player.sendMessage("§c§l✖ Grade not found!");
                return;
            }
            
            // Only the priority changes; the id, name, colour, icon, permissions and default flag
            // are copied.
            Grade updatedGrade = new Grade(
                grade.id(),
                grade.landOwnerId(),
                grade.name(),
                grade.color(),
                grade.icon(),
                finalPriority,
                grade.permissions(),
                grade.isDefault()
            );
            
            if (gradeService.updateGrade(updatedGrade)) {
                player.sendMessage("§a§l✔ Grade priority updated to §e" + finalPriority);
            } else {
                player.sendMessage("§c§l✖ Failed to update priority!");
            }
        });
        
        return true;
    }
    
    private boolean handleAssign(@NotNull Player player, @NotNull String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /lands grade assign <player> <gradeId>");
            return true;
        }
        
        String targetName = args[2];
        String gradeId = args[3].toLowerCase();
        
        // Only online players can be assigned, because the target is resolved by its exact name
        // through the server's online player list.
        Player targetPlayer = Bukkit.getPlayerExact(targetName);
        // The target is checked before the land lookup, so an offline or misspelt name costs no
        // async work.
        if (targetPlayer == null) {
            player.sendMessage("§c§l✖ Player not found or not online!");
            return true;
        }
        
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            // The grade is looked up first so that a missing id gets its own message rather than
            // the generic assignment failure.
            Grade grade = gradeService.getGrade(land.ownerId(), gradeId);
            
            if (grade == null) {
                player.sendMessage("§c§l✖ Grade not found!");
                return;
            }
            
            // The assignment is keyed by the land owner's id, the target's UUID and the
            // lower-cased grade id.
            if (gradeService.assignGrade(land.ownerId(), targetPlayer.getUniqueId(), gradeId)) {
                player.sendMessage("§a§l✔ Assigned " + grade.getColoredName() + " §ato §f" + targetPlayer.getName());
            } else {
                player.sendMessage("§c§l✖ Failed to assign grade!");
            }
        });
        
        return true;
    }
    
    private boolean handleInfo(@NotNull Player player, @NotNull String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /lands grade info <gradeId>");
            return true;
        }
        
        String gradeId = args[2].toLowerCase();
        
        landManager.getLand(player.getUniqueId()).thenAccept(landOpt -> {
            if (landOpt.isEmpty()) {
                player.sendMessage(messages.noFarm());
                return;
            }
            
            Land land = landOpt.get();
            // As with the other id-based actions, only grades belonging to the caller's land owner
            // id can be found.
            Grade grade = gradeService.getGrade(land.ownerId(), gradeId);
            
            if (grade == null) {
                player.sendMessage("§c§l✖ Grade not found!");
                return;
            }
            
            player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
            player.sendMessage("§6§lGrade Info: " + grade.getColoredName());
            player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
            player.sendMessage("§7ID: §e" + grade.id());
            player.sendMessage("§7Priority: §e" + grade.priority());
            player.sendMessage("§7Default: " + (grade.isDefault() ? "§aYes" : "§cNo"));
            player.sendMessage("§7Permissions: §e" + grade.permissions().size());
            player.sendMessage("");
            player.sendMessage("§6Permissions:");
            // Permissions are listed in whatever order the grade's permission collection iterates.
            for (LandPermission perm : grade.permissions()) {
                player.sendMessage("  §8▪ " + perm.getColoredName());
            }
            player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        });
        
        return true;
    }
    
    /**
     * Shown for a missing or unknown action; each line mirrors one case handled in handle, except
     * the "gui" alias.
     */
    private void sendHelp(@NotNull Player player) {
        player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        player.sendMessage("§6§lGrade Commands");
        player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        player.sendMessage("§e/lands grade menu §7- Open grades GUI");
        player.sendMessage("§e/lands grade list §7- List all grades");
        player.sendMessage("§e/lands grade create <name> §7- Create a grade");
        player.sendMessage("§e/lands grade delete <id> §7- Delete a grade");
        player.sendMessage("§e/lands grade rename <id> <name> §7- Rename a grade");
        player.sendMessage("§e/lands grade color <id> <color> §7- Change color");
        player.sendMessage("§e/lands grade priority <id> <1-10> §7- Set priority");
        player.sendMessage("§e/lands grade assign <player> <id> §7- Assign grade");
        player.sendMessage("§e/lands grade info <id> §7- View grade info");
        player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
    }
    
    /**
     * Suggestions appear only while the action word itself is being typed, when args has length 2;
     * they are not filtered by the letters typed and leave out the "gui" alias. Any other position
     * gets an empty list, so no grade ids or player names are suggested.
     */
    public List<String> getTabCompletions(@NotNull String[] args) {
        if (args.length == 2) {
            return Arrays.asList("menu", "list", "create", "delete", "rename", 
                "color", "priority", "assign", "info");
        }
        return Collections.emptyList();
    }
}
