/*
 * Checks MemorySystem's capacity, ageing and scoring rules, and PersistentMemoryManager's file
 * handling. The MemorySystem tests advance its clock by hand with incrementTick, so ages are exact
 * tick counts. The storage tests give a PersistentMemoryManager its own MinecraftServer over the
 * temporary directory and inspect the files it writes under cognitive_data.
 */
package com.fenlerel.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

class MemoryRulesTest {
    @TempDir Path world;

    /**
     * logEvent takes the type as the enum constant's name.
     */
    private static final String DANGER = MemorySystem.MemoryEvent.Type.DANGER.name();
    private static final String FOOD = MemorySystem.MemoryEvent.Type.FOOD_FOUND.name();

    @Test
    void memoryKeepsTheNewestEventsUpToItsCapacityAndForgetsOldOnes() {
        // A capacity of 3 keeps the last three of five events, dropping the oldest first.
        MemorySystem memory = new MemorySystem(3);
        for (int i = 0; i < 5; i++) memory.logEvent(FOOD, Vec3.f_82478_, 0.5f, "event " + i);
        assertEquals(List.of("event 2", "event 3", "event 4"), memory.getEvents().stream().map(e -> e.description).toList());

        // After 6001 ticks the old events are gone once a new one is logged, so only that new one
        // remains.
        for (int i = 0; i < 6001; i++) memory.incrementTick();
        memory.logEvent(FOOD, Vec3.f_82478_, 0.5f, "fresh");
        assertEquals(List.of("fresh"), memory.getEvents().stream().map(e -> e.description).toList());
    }

    @Test
    void dangerAndFoodScoresWeighImportanceByRecencyAndDistance() {
        MemorySystem memory = new MemorySystem();
        Vec3 here = new Vec3(0, 64, 0);
        memory.logEvent(DANGER, new Vec3(4, 64, 0), 0.8f, "danger");
        memory.logEvent(FOOD, new Vec3(2, 64, 0), 1.0f, "food");
        // The danger values fit importance divided by distance, with distances under one block
        // counted as one: 0.8 / 4 = 0.2 at the origin, and 0.8 / 1 = 0.8 half a block away.
        assertEquals(0.2f, memory.computeDangerScore(here), 1e-5f);
        assertEquals(0.8f, memory.computeDangerScore(new Vec3(4.5, 64, 0)), 1e-5f, "closer than a block counts as one");
        assertEquals(0.15f, memory.computeFoodScore(here), 1e-5f);
        // The danger lies exactly 4 blocks off, so it falls within radius 4 but not within 3.9.
        assertTrue(memory.wasDangerHere(here, 4f));
        assertFalse(memory.wasDangerHere(here, 3.9f));

        for (int i = 0; i < 3000; i++) memory.incrementTick();
        assertEquals(0.1f, memory.computeDangerScore(here), 1e-5f, "half as recent, half the score");

        UUID zombie = UUID.randomUUID();
        // An entity becomes a known threat on its fourth sighting, not its third.
        for (int i = 0; i < 3; i++) memory.rememberEntity(zombie, "zombie", 0.8f, here);
        assertFalse(memory.isKnownThreat(zombie), "three sightings are too few");
        memory.rememberEntity(zombie, "zombie", 0.8f, here);
        assertTrue(memory.isKnownThreat(zombie));
    }

    @Test
    void loadedMemoryKeepsItsAgeAndDamagedFilesReadAsNothing() throws IOException {
        PersistentMemoryManager pmm = new PersistentMemoryManager(new MinecraftServer(world));
        UUID id = UUID.randomUUID();
        MemorySystem saved = new MemorySystem();
        for (int i = 0; i < 9000; i++) saved.incrementTick();
        // attachStorage comes before logEvent, so the event reaches the store. The loader, which
        // starts without the saver's 9000 ticks, still scores it as fresh.
        saved.attachStorage(pmm, id);
        saved.logEvent(DANGER, Vec3.f_82478_, 0.8f, "danger");
        MemorySystem loaded = new MemorySystem();
        loaded.loadFromPersistent(pmm, id);
        assertEquals(0.8f, loaded.computeDangerScore(Vec3.f_82478_), 1e-5f, "as recent as when it was saved");

        // Truncated JSON in an entity file reads as an empty list, and a truncated zone file is
        // replaced at the next save, leaving one zone.
        Files.writeString(world.resolve("cognitive_data/entity/" + id + ".json"), "[{\"type\":\"DANGER\",\"timest");
        assertTrue(pmm.loadEntityMemory(id).isEmpty());
        Files.writeString(world.resolve("cognitive_data/world/food.json"), "[{\"x\":1,");
        pmm.saveWorldZone("food", new BlockPos(40, 64, 40), 0.5f);
        assertEquals(1, pmm.loadZones("food").size(), "a damaged zone file is written afresh");
    }

    @Test
    void zonesMergeWithinEightBlocksAndSpeciesFilesTakeSafeNames() {
        PersistentMemoryManager pmm = new PersistentMemoryManager(new MinecraftServer(world));
        pmm.saveWorldZone("food", new BlockPos(10, 64, 10), 0.5f);
        // This zone is 7, 6 and 7 blocks off on the three axes, about 11.6 in a straight line, yet
        // it merges: 0.8 * 0.5 + 0.2 * 1.0 = 0.6. The next zone, 8 blocks off in x, stays
        // separate.
        pmm.saveWorldZone("food", new BlockPos(17, 70, 3), 1.0f);
        pmm.saveWorldZone("food", new BlockPos(18, 64, 10), 1.0f);
        List<PersistentMemoryManager.ZoneEntry> zones = pmm.loadZones("food");
        assertEquals(2, zones.size());
        assertEquals(0.6f, zones.get(0).importance, 1e-5f, "merged 80/20 toward the stored value");
        assertEquals(18, zones.get(1).x);

        pmm.saveSpeciesMemory("minecraft:zombie", new PersistentMemoryManager.SpeciesKnowledge("minecraft:zombie"));
        // A colon becomes two underscores and a space or slash one underscore, while loading by
        // the original name still finds the file and returns that name.
        pmm.saveSpeciesMemory("mod a/b", new PersistentMemoryManager.SpeciesKnowledge("mod a/b"));
        assertTrue(Files.exists(world.resolve("cognitive_data/species/minecraft__zombie.json")));
        assertTrue(Files.exists(world.resolve("cognitive_data/species/mod_a_b.json")));
        assertEquals("mod a/b", pmm.loadSpeciesMemory("mod a/b").speciesType);
    }
}
