/*
 * Tests the social and language side of agents. Frightened villagers near a set of killings save
 * shared memories, all of type DANGER, and a danger word that one agent forms is learned with a
 * danger meaning by another. Goats fed a danger-and-attack word on every tick attack more often
 * than goats that hear nothing. The helpers reach into AttachedMobController's private AGENTS map
 * by reflection to get an agent's LanguageSystem.
 */
package com.fenlerel.ai;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.TestHost;
import com.fenlerel.language.LanguageSystem;
import com.fenlerel.language.LexiconEntry;
import com.fenlerel.language.SpeciesLexicon;
import com.fenlerel.language.Utterance;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.social.SpeciesKnowledgeStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

class SocialLanguageTest {
    @TempDir Path world;

    /** The language of an attached agent, read from the controller's own record of it. */
    private static LanguageSystem language(Mob mob) throws ReflectiveOperationException {
        // AGENTS is a private static map keyed by mob UUID; each value is the controller's agent
        // record, and its private language() returns the LanguageSystem.
        Field agents = AttachedMobController.class.getDeclaredField("AGENTS");
        agents.setAccessible(true);
        Object agent = ((Map<?, ?>) agents.get(null)).get(mob.m_20148_());
        Method language = agent.getClass().getDeclaredMethod("language");
        language.setAccessible(true);
        return (LanguageSystem) language.invoke(agent);
    }

    @Test
    void frightenedAgentsShareTheirDangerAsDangerMemories() {
        List<Mob> witnesses = new ArrayList<>();
        try (TestHost host = new TestHost(world)) {
            // Four witnesses stand in a 2 by 2 square at x 4 to 5, z 4 to 5, beside three victims
            // in a column at x 6, z 4 to 6.
            for (int i = 0; i < 4; i++) witnesses.add(host.spawn(EntityType.f_20492_, 4 + i % 2, 4 + i / 2));
            List<Mob> victims = new ArrayList<>();
            for (int i = 0; i < 3; i++) victims.add(host.spawn(EntityType.f_20492_, 6, 4 + i));
            host.tick(5);
            victims.forEach(TestHost::kill);
            // 400 ticks after the deaths let the witnesses exchange memories; closing the host
            // then saves them.
            host.tick(400);
        }
        List<MemorySystem.MemoryEvent> shared = new ArrayList<>();
        for (Mob w : witnesses) {
            TestHost.savedEvents(world, w.m_20148_()).stream().filter(e -> e.description.startsWith("Shared: ")).forEach(shared::add);
        }
        assertTrue(!shared.isEmpty(), "frightened neighbours exchange memories");
        assertTrue(shared.stream().allMatch(e -> MemorySystem.MemoryEvent.Type.DANGER.name().equals(e.type)),
                "shared danger is stored as DANGER");
    }

    @Test
    void dangerWordUtteredByOneAgentIsLearnedByAnother() throws ReflectiveOperationException {
        try (TestHost host = new TestHost(world)) {
            Mob speaker = host.spawn(EntityType.f_20460_, 5, 5);
            Mob listener = host.spawn(EntityType.f_20460_, 9, 5);
            Mob victim = host.spawn(EntityType.f_20460_, 4, 5);
            // A detached zombie stands nearby as a plain threat.
            AttachedMobController.detach(host.spawn(EntityType.f_20501_, 3, 7));
            host.tick(5);
            TestHost.kill(victim);

            // Either direction counts, since either agent may be the one to speak first.
            assertTrue(host.tickUntil(400, () -> shareADangerWord(speaker, listener) || shareADangerWord(listener, speaker)),
                    "one agent's danger word gains a danger meaning in the other's lexicon");
        }
    }

    private static boolean shareADangerWord(Mob speaker, Mob listener) {
        try {
            LanguageSystem said = language(speaker);
            LanguageSystem heard = language(listener);
            // Checks up to 64 of the speaker's entries; a word counts when meaning slot 0 is
            // positive in both lexicons.
            for (LexiconEntry own : said.getPersonalLexicon().topEntries(64)) {
                LexiconEntry learned = heard.getPersonalLexicon().get(own.utterance);
                if (own.meaning[0] > 0 && learned != null && learned.meaning[0] > 0) return true;
            }
            return false;
        } catch (ReflectiveOperationException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Goats that keep hearing a known "danger, attack" word attack the zombie in front of them more
     * often than goats that hear nothing. Each goat is held six blocks from its own harmless zombie,
     * far from all the others, and its target is cleared before every tick, so a target after a tick
     * means that pass chose to attack.
     */
    @Test
    void heardWordsWeighOnTheListenersDecisions() throws ReflectiveOperationException {
        SpeciesLexicon goatWords = SpeciesKnowledgeStore.lineageFor(EntityType.f_147035_).getSpeciesLexicon();
        Utterance charge = Utterance.of(5, 9);
        for (int i = 0; i < 3; i++) {
            // Three observations with meaning slot 0 and three with slot 3 give the species the
            // "danger, attack" word before any goat spawns.
            goatWords.observe(charge, 0, 1f, 0);
            goatWords.observe(charge, 3, 1f, 0);
        }
        try (TestHost host = new TestHost(world)) {
            host.bot().m_146870_();
            List<Mob> hearing = new ArrayList<>();
            List<Mob> deaf = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // Hearing goats stand at x -100 and deaf goats at x 100, in rows at z 0, 60 and
                // 120; each has a detached zombie 6 blocks further out along x.
                hearing.add(host.spawn(EntityType.f_147035_, -100, i * 60));
                deaf.add(host.spawn(EntityType.f_147035_, 100, i * 60));
                AttachedMobController.detach(host.spawn(EntityType.f_20501_, -94, i * 60));
                AttachedMobController.detach(host.spawn(EntityType.f_20501_, 106, i * 60));
            }
            List<LanguageSystem> ears = new ArrayList<>();
            // Only the hearing goats' language systems are kept, so the deaf goats are never fed
            // any words.
            for (Mob goat : hearing) ears.add(language(goat));

            int attacksHearing = 0, attacksDeaf = 0;
            for (int t = 0; t < 50000; t++) {
                for (int i = 0; i < 3; i++) {
                    // Position and target are reset before every tick, so each target counted
                    // afterwards was chosen during that tick.
                    hearing.get(i).m_6034_(-100, 64, i * 60);
                    deaf.get(i).m_6034_(100, 64, i * 60);
                    hearing.get(i).m_6710_(null);
                    deaf.get(i).m_6710_(null);
                    // Each hearing goat hears the word three times per tick, with -1 and 1 as the
                    // remaining arguments.
                    for (int n = 0; n < 3; n++) ears.get(i).hear(charge, -1, 1f);
                }
                host.tick(1);
                for (Mob goat : hearing) if (goat.m_5448_() != null) attacksHearing++;
                for (Mob goat : deaf) if (goat.m_5448_() != null) attacksDeaf++;
            }
            // Over 50000 ticks, the hearing goats must gain a target more than 170 times more
            // often than the deaf goats.
            assertTrue(attacksHearing - attacksDeaf > 170,
                    "hearing goats attacked " + attacksHearing + " times, deaf goats " + attacksDeaf);
        }
    }
}
