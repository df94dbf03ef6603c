/*
 * Runs attached agents on a live server and checks behaviour that only emerges over many ticks:
 * reacting to a nearby hostile, walking to and eating dropped food, each agent eventually scanning
 * for food, one agent seeking an item another dropped, and a pack member never targeting itself.
 * Results are read from entity state, or from the memory saved in the world folder once the host
 * has closed.
 */
package com.fenlerel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.TestHost;
import com.fenlerel.memory.MemorySystem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

class AgentLoopTest {
    @TempDir Path world;

    @Test
    void agentReactsToAHostileCloseBy() {
        try (TestHost host = new TestHost(world)) {
            Mob pig = host.spawn(EntityType.f_20510_, 6, 6);
            Mob zombie = host.spawn(EntityType.f_20501_, 8, 6);
            // Detached, so the zombie acts as a plain hostile rather than as an agent.
            AttachedMobController.detach(zombie);

            // Either outcome passes: the pig targets the zombie, or the gap between them grows
            // from the starting 2 blocks to more than 5.
            assertTrue(host.tickUntil(1000, () -> pig.m_5448_() == zombie || pig.m_20270_(zombie) > 5),
                    "the pig flees from the zombie or attacks it");
        }
    }

    @Test
    void hungryAgentWalksToDroppedFoodAndEatsIt() {
        try (TestHost host = new TestHost(world)) {
            host.bot().m_146870_();
            Mob pig = host.spawn(EntityType.f_20510_, 6, 6);
            host.tick(40000);
            Vec3 p = pig.m_20182_();
            // The apple lies 8 blocks along x from wherever the pig ended up after the long run.
            ItemEntity apple = host.food(p.f_82479_ + 8, p.f_82481_);

            assertTrue(host.tickUntil(40000, apple::m_213877_), "the apple is eaten");
            // Being within 3.5 blocks of the apple's last position counts as the pig having walked
            // there.
            assertTrue(pig.m_20182_().m_82554_(apple.m_20182_()) < 3.5, "by the pig, which walked to it");
        }
    }

    @Test
    void everyAgentReachesItsFoodScanSlot() {
        List<Mob> pigs = new ArrayList<>();
        try (TestHost host = new TestHost(world)) {
            // A 7 by 7 grid of apples, one every 4 blocks from -12 to 12.
            for (int x = -12; x <= 12; x += 4) {
                for (int z = -12; z <= 12; z += 4) host.food(x, z);
            }
            for (int i = 0; i < 5; i++) pigs.add(host.spawn(EntityType.f_20510_, i * 2 - 4, 2));
            host.tick(300);
        }
        for (Mob pig : pigs) {
            List<MemorySystem.MemoryEvent> events = TestHost.savedEvents(world, pig.m_20148_());
            assertTrue(events.stream().anyMatch(e -> "Food nearby".equals(e.description)),
                    "pig " + pig.m_19879_() + " scanned for food");
        }
    }

    @Test
    void itemOfferedByOneAgentIsSoughtByAnother() {
        try (TestHost host = new TestHost(world)) {
            for (int x = -2; x <= 8; x += 2) {
                for (int z = -2; z <= 6; z += 2) host.food(x, z);
            }
            List<Mob> villagers = new ArrayList<>();
            for (int i = 0; i < 10; i++) villagers.add(host.spawn(EntityType.f_20492_, i % 4 * 2, i / 4 * 2));
            // Snapshot taken after placement; any item entity missing from it was dropped by an
            // agent during the run.
            List<Entity> placed = host.level.getAllEntities();

            assertTrue(host.tickUntil(6000, () -> offers(host, placed).size() > 0), "an agent offers an item");
            // An offer counts as sought when a villager's navigation target equals the item's
            // position lowered by 0.5.
            assertTrue(host.tickUntil(1000, () -> villagers.stream().anyMatch(v -> offers(host, placed).stream()
                    .anyMatch(o -> o.m_20182_().m_82520_(0, -0.5, 0).equals(v.m_21573_().getTargetPos())))),
                    "another agent walks to the offered item");
        }
    }

    @Test
    void packAgentWhoseAllyTargetsItDoesNotTargetItself() {
        try (TestHost host = new TestHost(world)) {
            host.bot().m_146870_();
            Mob wolf = host.spawn(EntityType.f_20499_, 0, 0);
            Mob ally = host.spawn(EntityType.f_20499_, 8, 0);
            for (int i = 0; i < 500; i++) {
                // Both are held 8 blocks apart, out of each other's reach; the ally keeps the wolf as its target.
                wolf.m_6034_(0, 64, 0);
                ally.m_6034_(8, 64, 0);
                ally.m_6710_(wolf);
                host.tick(1);
                // Checked on every tick rather than only at the end, because positions and the
                // ally's target are reset before each tick.
                assertNotSame(wolf, wolf.m_5448_(), "tick " + i + ": the wolf targets itself");
            }
            // Full health shows that the wolf never hit itself either.
            assertEquals(wolf.m_21233_(), wolf.m_21223_(), "the wolf is not hurt by its own hand");
        }
    }

    private static List<Entity> offers(TestHost host, List<Entity> placed) {
        return host.level.getAllEntities().stream().filter(e -> e instanceof ItemEntity && !placed.contains(e)).toList();
    }
}
