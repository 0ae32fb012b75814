package com.prilezo.mylands.commands;

import com.prilezo.mylands.ServerHarness;

import org.junit.jupiter.api.Test;

class GradeCommandTest extends ServerHarness {

    @Test
    void gradeSubcommandsManageTheLandsGrades() throws Exception {
        start();
        owner("Alice");
        run("join Bob");
        says("Alice /lands grade", "/lands grade create <name> - Create a grade");
        // The land starts with an Admin grade at priority 8 holding 14 permissions.
        says("Alice /lands grade list", "▪ Admin (Priority: 8, Perms: 14)");
        says("Alice /lands grade create Builder", "✔ Grade Builder created!");
        // A second grade with the same name is refused.
        says("Alice /lands grade create Builder", "Failed to create grade!");
        // The grade created as "Builder" is addressed by its id "builder", and renaming leaves
        // that id unchanged.
        says("Alice /lands grade rename builder Master Builder", "Grade renamed to Master Builder");
        says("Alice /lands grade color builder a", "Grade color updated to Master Builder");
        // Priority must lie between 1 and 10, so 11 is refused.
        says("Alice /lands grade priority builder 11", "Priority must be between 1 and 10!");
        // Text that is not a number is refused separately from an out-of-range value.
        says("Alice /lands grade priority builder x", "Invalid priority number!");
        says("Alice /lands grade priority builder 4", "Grade priority updated to 4");
        says("Alice /lands grade assign Bob builder", "Assigned Master Builder to Bob");
        says("Alice /lands grade assign Nobody builder", "Player not found or not online!");
        // The expected text spans several printed lines, each prefixed by the player's name.
        says("Alice /lands grade info builder", "Priority: 4\n[Alice] Default: No\n[Alice] Permissions: 0");
        // The member grade is the land's default, so it cannot be deleted.
        says("Alice /lands grade delete member", "Failed to delete grade! (Grade not found or is default)");
        says("Alice /lands grade delete builder", "✔ Grade deleted!");
        says("Alice /lands grade info builder", "✖ Grade not found!");
        // Being assigned a grade on Alice's land does not give Bob a land of his own.
        says("Bob /lands grade list", "You do not have a land.");

        run("Alice /lands grade menu");
        // The screen line shows the open menu's title and its 27-slot size.
        says("Alice screen", "== Grades - Farm (27 slots) ==");
    }
}
