/*
 * Checks the attach cap and detaching. With Config.maxAgents at 3, four spawns leave three agents
 * that each carry an AgiGoal at priority 0. Detaching one or all of them removes the goal, stops
 * navigation and lowers the count.
 */
package com.fenlerel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.Config;
import com.fenlerel.TestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

class AttachTest {
    @TempDir Path world;

    private static boolean hasAgentGoal(Mob mob) {
        return mob.f_21345_.getAvailableGoals().stream().anyMatch(w -> w.goal() instanceof AgiGoal && w.priority() == 0);
    }

    @Test
    void joinAttachesUpToTheCapAndDetachingEndsAgents() {
        int cap = Config.maxAgents;
        // The cap is a shared static, so the finally block restores it for the other tests.
        Config.maxAgents = 3;
        try (TestHost host = new TestHost(world)) {
            Mob a = host.spawn(EntityType.f_20510_, 3, 3);
            Mob b = host.spawn(EntityType.f_20510_, 4, 3);
            Mob c = host.spawn(EntityType.f_20499_, 5, 3);
            Mob refused = host.spawn(EntityType.f_20499_, 6, 3);

            assertEquals(3, AttachedMobController.count());
            assertTrue(hasAgentGoal(a) && AttachedMobController.isAttached(c));
            assertFalse(AttachedMobController.isAttached(refused), "the cap refuses the fourth mob");
            assertFalse(hasAgentGoal(refused));

            // Fifty ticks give the agents time to start navigating, so the check that detach stops
            // navigation has something to stop.
            host.tick(50);
            assertTrue(AttachedMobController.detach(a));
            assertFalse(AttachedMobController.isAttached(a));
            assertFalse(hasAgentGoal(a));
            assertTrue(a.m_21573_().m_26571_(), "detach stops the mob's navigation");
            // detach returns false for a mob that is not attached.
            assertFalse(AttachedMobController.detach(a), "a detached mob cannot be detached again");

            // Only b and c remain after a was detached, hence the count of 2.
            assertEquals(2, AttachedMobController.detachAll());
            assertEquals(0, AttachedMobController.count());
            assertFalse(hasAgentGoal(b) || hasAgentGoal(c));
        } finally {
            Config.maxAgents = cap;
        }
    }
}
