/*
 * Checks end to end that the loader-style setup in TestHost delivers the server start, entity
 * join, tick and death events. The bot appears at the block centre 0.5, 64, 0.5, a joining cow is
 * attached, ticking moves both of them, and killing the cow detaches it and adds one generation to
 * its species lineage.
 */
package com.fenlerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.ai.AttachedMobController;
import com.fenlerel.body.BotEntity;
import com.fenlerel.social.SpeciesKnowledgeStore;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

class ModLoadingTest {
    @TempDir Path world;

    @Test
    void modAndSubscribersReceiveStartJoinTickAndDeathEvents() {
        try (TestHost host = new TestHost(world)) {
            BotEntity bot = host.bot();
            assertNotNull(bot, "server start spawns the bot");
            assertEquals(new Vec3(0.5, 64, 0.5), bot.m_20182_());

            Mob cow = host.spawn(EntityType.f_20557_, 4, 4);
            assertTrue(AttachedMobController.isAttached(cow), "joining the level attaches the mob");

            Vec3 cowStart = cow.m_20182_();
            // Both must leave their starting positions within 2000 ticks; if only one of them
            // moves, the check fails.
            assertTrue(host.tickUntil(2000, () -> !cow.m_20182_().equals(cowStart) && !bot.m_20182_().equals(new Vec3(0.5, 64, 0.5))),
                    "server ticks drive the agent and the bot");

            // Read before the kill, so the check is for exactly one new generation.
            int generations = SpeciesKnowledgeStore.lineageFor(EntityType.f_20557_).generations();
            TestHost.kill(cow);
            assertFalse(AttachedMobController.isAttached(cow));
            assertEquals(generations + 1, SpeciesKnowledgeStore.lineageFor(EntityType.f_20557_).generations(),
                    "the death event passes the agent into its lineage");
        }
    }
}
