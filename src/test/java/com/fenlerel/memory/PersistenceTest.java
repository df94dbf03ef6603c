/*
 * Checks that agent memory reaches disk across server lifetimes. One TestHost runs, witnesses a
 * death and closes, then a second host over the same directory reads the data back through
 * PersistentMemoryManager.getInstance. The second test shows that a danger is written while the
 * server still runs, before any shutdown.
 */
package com.fenlerel.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

class PersistenceTest {
    @TempDir Path world;

    @Test
    void memoriesAreSavedOnStopAndReadBackOnTheNextStart() {
        Path data = world.resolve("cognitive_data");
        UUID villagerId;
        try (TestHost host = new TestHost(world)) {
            // Twenty ticks pass before the kill and two hundred after it, and the villager's id is
            // kept so that its file can be found once the host closes.
            Mob villager = host.spawn(EntityType.f_20492_, 4, 4);
            Mob other = host.spawn(EntityType.f_20492_, 5, 4);
            host.tick(20);
            TestHost.kill(other);
            host.tick(200);
            PersistentMemoryManager.getInstance().saveWorldZone("danger", new BlockPos(4, 64, 4), 0.5f);
            villagerId = villager.m_20148_();
        }
        // Closing the host writes the entity file under the id, along with species and language
        // files whose names turn the colon into two underscores.
        assertTrue(Files.exists(data.resolve("entity").resolve(villagerId + ".json")));
        assertTrue(Files.exists(data.resolve("species").resolve("minecraft__villager.json")));
        assertTrue(Files.exists(data.resolve("language").resolve("minecraft__villager.json")));

        // The second host reads the same directory, so the witnessed death and the one danger zone
        // saved in the first run come back.
        try (TestHost host = new TestHost(world)) {
            PersistentMemoryManager pmm = PersistentMemoryManager.getInstance();
            List<MemorySystem.MemoryEvent> events = pmm.loadEntityMemory(villagerId);
            assertTrue(events.stream().anyMatch(e -> e.description.startsWith("Witnessed death")));
            assertEquals(1, pmm.loadZones("danger").size());
        }
    }

    @Test
    void firstDangerFlushesAnAgentsMemoryWhileTheServerRuns() {
        try (TestHost host = new TestHost(world)) {
            Mob witness = host.spawn(EntityType.f_20492_, 4, 4);
            Mob victim = host.spawn(EntityType.f_20492_, 6, 4);
            host.tick(20);
            Path file = world.resolve("cognitive_data/entity/" + witness.m_20148_() + ".json");
            // Twenty ticks alone write nothing for the witness.
            assertFalse(Files.exists(file));

            TestHost.kill(victim);
            // The file exists right after the kill, with no tick in between.
            assertTrue(Files.exists(file), "the witnessed death, a danger, is written out at once");
        }
    }
}
