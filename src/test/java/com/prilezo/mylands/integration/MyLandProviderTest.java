/*
 * Fetches the LandProvider that the plugin registers with the services manager and checks its
 * answers against a land made through commands, with an owner, one co-owner and an outsider. A
 * land id is the owner's UUID as a string.
 */
package com.prilezo.mylands.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilezo.mylands.ServerHarness;

import fr.prilezo.mycore.api.lands.LandProvider;

import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class MyLandProviderTest extends ServerHarness {

    @Test
    void providerFromTheServicesManagerAnswersFromTheRealLands() throws Exception {
        start();
        StandInPlayer alice = owner("Alice");
        StandInPlayer bob = player("Bob");
        StandInPlayer carol = player("Carol");
        run("Alice /lands invite Bob", "Bob /lands join");

        LandProvider provider = server.getServicesManager().load(LandProvider.class);
        String landId = alice.getUniqueId().toString();
        Location inside = new Location(server.getWorld(), 3, 64, 3);
        Location outside = new Location(server.getWorld(), 100, 64, 100);

        assertTrue(provider.hasLand(alice));
        // Only the owner has a land; a co-owner does not.
        assertFalse(provider.hasLand(bob.getUniqueId()));
        assertEquals(Optional.of(landId), provider.getLandAt(inside));
        assertEquals(Optional.empty(), provider.getLandAt(outside));
        // Building inside the land is allowed to the co-owner and refused to the outsider.
        assertTrue(provider.canBuild(bob, inside));
        assertFalse(provider.canBuild(carol, inside));
        // The owner is listed before the co-owner.
        assertEquals(List.of(alice.getUniqueId(), bob.getUniqueId()), provider.getLandMembers(landId));
        assertEquals("OWNER", provider.getMemberRole(alice.getUniqueId(), landId));
        assertEquals("MEMBER", provider.getMemberRole(bob.getUniqueId(), landId));
        assertEquals("VISITOR", provider.getMemberRole(carol.getUniqueId(), landId));
        // A land id that is not a UUID gives null instead of a role.
        assertEquals(null, provider.getMemberRole(carol.getUniqueId(), "not-a-uuid"));
    }
}
