/*
 * Keeps one shared Lineage per entity type in a static map, created on first lookup, so every mob
 * of a type reads and feeds the same inherited record. A new mob gets a SpeciesMind seeded from
 * that lineage through createMind. When the mob dies, inheritFromDeath folds the finished mind
 * back into the lineage in small blend steps, so traits drift across generations rather than jump.
 * Language is merged separately through inheritLanguage into the lineage's SpeciesLexicon.
 */
package com.fenlerel.social;

import com.fenlerel.language.LexiconEntry;
import com.fenlerel.language.SpeciesLexicon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Per-species inherited memory. When a mob dies, the useful lessons it lived
 * through are folded into the lineage of that species so the next spawn does
 * not start from zero.
 */
public class SpeciesKnowledgeStore {
    private static final Map<EntityType<?>, Lineage> LINEAGES = new HashMap<>();

    private SpeciesKnowledgeStore() {}

    public static SpeciesMind createMind(Mob mob, MobBehaviorProfile profile) {
        return new SpeciesMind(profile, lineageFor(mob.m_6095_()));
    }

    /**
     * Does nothing when mob, profile or mind is null; a null source counts as not killed by a
     * player.
     */
    public static void inheritFromDeath(Mob mob, MobBehaviorProfile profile, SpeciesMind mind, DamageSource source) {
        if (mob == null || profile == null || mind == null) return;
        Lineage lineage = lineageFor(mob.m_6095_());
        // Only a source whose m_7639_ result is a Player selects the harsher player-kill blend.
        boolean killedByPlayer = source != null && source.m_7639_() instanceof Player;
        lineage.inherit(profile, mind, killedByPlayer);
    }

    public static Lineage lineageFor(EntityType<?> type) {
        return LINEAGES.computeIfAbsent(type, ignored -> new Lineage());
    }

    public static class Lineage {
        private int generations;
        private int inheritedDeaths;
        private float inheritedCaution;
        private float inheritedAggression;
        private float inheritedCuriosity;
        private float inheritedPlayerHostility;
        private float inheritedWaterAffinity;
        private final SpeciesLexicon speciesLexicon = new SpeciesLexicon();

        public SpeciesLexicon getSpeciesLexicon() { return speciesLexicon; }

        public void inheritLanguage(List<LexiconEntry> entries, float lifeWeight) {
            // Returning early on empty input also keeps getAsLong below from failing on an empty
            // stream.
            if (entries == null || entries.isEmpty()) return;
            // The entries carry their agent's own language tick, so decay runs against the newest of
            // those.
            long approxTick = entries.stream().mapToLong(e -> e.lastReinforcedTick).max().getAsLong();
            for (LexiconEntry e : entries) {
                // Each entry is absorbed at 70% of the given weight, so lifeWeight 0.5 absorbs at
                // 0.35.
                speciesLexicon.absorb(e, lifeWeight * 0.7f);
            }
            speciesLexicon.decay(approxTick);
        }

        /**
         * Runs once per death, and generations and inheritedDeaths both rise by one, so the two
         * counters stay equal. Both weights cap at 1: a mob that lived 1200 ticks gets lifeWeight
         * 0.5 and a caution rate of 0.16, and one that saw 4 threats gets threatWeight 0.5.
         */
        private void inherit(MobBehaviorProfile profile, SpeciesMind mind, boolean killedByPlayer) {
            this.generations++;
            this.inheritedDeaths++;

            float lifeWeight = Math.min(1.0f, mind.livedTicks() / 2400.0f);
            float threatWeight = Math.min(1.0f, mind.threatEncounters() / 8.0f);

            // Example: from 0, with caution 0.5 and 4 threats, learned is 0.3 + 0.15 = 0.45, and
            // rate 0.16 moves the stored value to 0.072.
            inheritedCaution = blend(inheritedCaution, mind.caution() * 0.6f + threatWeight * 0.3f, 0.12f + lifeWeight * 0.08f);
            inheritedAggression = blend(inheritedAggression, mind.aggression() * 0.35f, 0.08f);
            inheritedCuriosity = blend(inheritedCuriosity, mind.curiosity() * 0.2f, 0.06f);
            // Water-preferring species learn this four times faster, 0.12 against 0.03.
            inheritedWaterAffinity = blend(inheritedWaterAffinity, mind.waterAffinity() * 0.25f, profile.prefersWater() ? 0.12f : 0.03f);

            if (killedByPlayer) {
                inheritedPlayerHostility = blend(inheritedPlayerHostility, 0.65f, 0.18f);
                // This blend starts from the caution already updated above, so a player kill moves
                // caution twice in one death.
                inheritedCaution = blend(inheritedCaution, 0.8f, 0.12f);
            } else {
                inheritedPlayerHostility = blend(inheritedPlayerHostility, mind.playerHostility() * 0.45f, 0.05f);
            }
        }

        public int generations() { return generations; }
        public int inheritedDeaths() { return inheritedDeaths; }
        public float inheritedCaution() { return inheritedCaution; }
        public float inheritedAggression() { return inheritedAggression; }
        public float inheritedCuriosity() { return inheritedCuriosity; }
        public float inheritedPlayerHostility() { return inheritedPlayerHostility; }
        public float inheritedWaterAffinity() { return inheritedWaterAffinity; }

        /**
         * Moves current the fraction rate toward learned, then clamps to 0..1; blend(0.2, 0.65,
         * 0.18) gives 0.281.
         */
        private float blend(float current, float learned, float rate) {
            float value = current + (learned - current) * rate;
            return Math.max(0.0f, Math.min(1.0f, value));
        }
    }
}
