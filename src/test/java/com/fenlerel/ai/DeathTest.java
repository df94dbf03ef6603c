/*
 * Tests what a death passes on. The victim's species lineage gains a generation, and a witness of
 * that species stores a DANGER memory naming the killer, while the killer stores no such memory
 * about itself. Words in a species lexicon remain after a speaker of that species dies, and they
 * are saved with the species.
 */
package com.fenlerel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.TestHost;
import com.fenlerel.language.SpeciesLexicon;
import com.fenlerel.language.Utterance;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.memory.PersistentMemoryManager;
import com.fenlerel.social.SpeciesKnowledgeStore;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

class DeathTest {
    @TempDir Path world;

    private static boolean witnessed(Path world, Mob witness, Mob killer) {
        // Reads the memory saved in the world folder, so it is only meaningful once the host has
        // closed.
        List<MemorySystem.MemoryEvent> events = TestHost.savedEvents(world, witness.m_20148_());
        // A witness memory needs all three: the description prefix, the killer's UUID and the type
        // DANGER.
        return events.stream().anyMatch(e -> e.description.startsWith("Witnessed death")
                && killer.m_20148_().equals(e.involvedEntityId)
                && MemorySystem.MemoryEvent.Type.DANGER.name().equals(e.type));
    }

    @Test
    void deathGrowsTheLineageAndWitnessesRememberTheKillerButTheKillerDoesNot() {
        Mob wolf, victim, witness;
        // Read before the host starts, so the check is for exactly one new generation.
        int generations = SpeciesKnowledgeStore.lineageFor(EntityType.f_20520_).generations();
        try (TestHost host = new TestHost(world)) {
            wolf = host.spawn(EntityType.f_20499_, 5, 5);
            victim = host.spawn(EntityType.f_20520_, 6, 5);
            witness = host.spawn(EntityType.f_20520_, 7, 6);
            // Ten ticks first; then the wolf attacks the victim repeatedly until the victim dies.
            host.tick(10);
            while (victim.m_6084_()) wolf.m_7327_(victim);

            assertEquals(generations + 1, SpeciesKnowledgeStore.lineageFor(EntityType.f_20520_).generations());
            assertTrue(AttachedMobController.isAttached(wolf) && AttachedMobController.isAttached(witness));
        }
        assertTrue(witnessed(world, witness, wolf), "the witness fears and remembers the killer");
        assertFalse(witnessed(world, wolf, wolf), "the killer is no witness of its own kill");
    }

    @Test
    void dyingSpeakerLeavesItsWordsInTheSpeciesLexicon() {
        SpeciesLexicon foxWords = SpeciesKnowledgeStore.lineageFor(EntityType.f_20452_).getSpeciesLexicon();
        Utterance danger = Utterance.of(3, 7);
        // Seeds the fox lexicon with the same utterance three times, in meaning slot 0.
        for (int i = 0; i < 3; i++) foxWords.observe(danger, 0, 1f, 0);
        try (TestHost host = new TestHost(world)) {
            Mob fox = host.spawn(EntityType.f_20452_, 5, 5);
            host.tick(50);
            TestHost.kill(fox);
        }
        // foxWords is the same lexicon object that was fetched before the run.
        assertTrue(foxWords.get(danger) != null, "the word survives the fox's death");
        // A fresh manager on the same folder loads the saved lexicon by the species key.
        SpeciesLexicon saved = new PersistentMemoryManager(new MinecraftServer(world)).loadSpeciesLexicon("minecraft:fox");
        assertTrue(saved.get(danger) != null, "and is saved with the species' words");
    }
}
