/*
 * Checks GradeService in two tests: one on the grade limit, unique ids, ordering and the canManage
 * rule, the other on members, default grades, grade deletion and permission checks. Each test
 * builds its own services, and JUnit makes a fresh instance per test, so the random owner and bob
 * ids are not shared between tests.
 */
package com.prilezo.mylands.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilezo.mylands.model.Grade;
import com.prilezo.mylands.model.LandPermission;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class GradeServiceTest {

    private final UUID owner = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();

    private Grade grade(String id, int priority) {
        // Every grade built here belongs to owner, reuses its id as its name and grants only
        // BUILD, so only the id and the priority vary between calls.
        return new Grade(id, owner, id, "§7", "NAME_TAG", priority, Set.of(LandPermission.BUILD), false);
    }

    @Test
    void gradesAreLimitedUniqueAndSortedByPriority() {
        GradeService service = new GradeService(4);
        service.initializeDefaultGrades(owner);
        assertTrue(service.createGrade(grade("builder", 3)));
        // With a limit of 4, the three defaults plus builder fill the land, so a fifth grade is
        // refused.
        assertFalse(service.createGrade(grade("guest", 2)), "limit of 4 reached");
        GradeService other = new GradeService(10);
        other.createGrade(grade("builder", 3));
        // A repeated id is refused even when it comes with another priority.
        assertFalse(other.createGrade(grade("builder", 9)), "same id twice");

        List<String> order = service.getGrades(owner).stream().map(Grade::id).toList();
        // builder, at priority 3, is placed between the defaults moderator and member.
        assertEquals(List.of("admin", "moderator", "builder", "member"), order);
        assertTrue(grade("a", 5).canManage(grade("b", 4)));
        // canManage needs a strictly higher priority: 5 over 4 passes, but 5 over 5 does not.
        assertFalse(grade("a", 5).canManage(grade("b", 5)));
        assertFalse(service.updateGrade(grade("missing", 1)));
    }

    @Test
    void membersGetTheDefaultGradeAndKeepOneWhenTheirsIsDeleted() {
        GradeService service = new GradeService(10);
        assertFalse(service.addMember(owner, bob), "no default grade before the defaults exist");
        service.initializeDefaultGrades(owner);
        assertTrue(service.addMember(owner, bob));
        assertEquals("member", service.getMemberGrade(owner, bob).id());
        // getMemberGrade falls back to the default grade even for a player who was never added,
        // yet hasPermission still refuses that player.
        assertEquals("member", service.getMemberGrade(owner, UUID.randomUUID()).id());
        assertFalse(service.hasPermission(owner, UUID.randomUUID(), LandPermission.BUILD), "a stranger holds no grade");

        assertTrue(service.assignGrade(owner, bob, "moderator"));
        assertTrue(service.hasPermission(owner, bob, LandPermission.KICK));
        assertTrue(service.deleteGrade(owner, "moderator"));
        // Deleting a grade moves its holders back to the default grade, so bob loses KICK.
        assertEquals("member", service.getMemberGrade(owner, bob).id());
        assertFalse(service.hasPermission(owner, bob, LandPermission.KICK));
        assertTrue(service.hasPermission(owner, owner, LandPermission.DELETE), "the owner holds every permission");

        assertFalse(service.deleteGrade(owner, "member"), "the default grade stays");
        assertFalse(service.assignGrade(owner, bob, "moderator"));
        assertTrue(service.removeMember(owner, bob));
        assertNull(new GradeService(10).getMemberGrade(owner, bob));
    }
}
