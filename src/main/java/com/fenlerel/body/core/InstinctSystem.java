/*
 * Scores six fixed instincts from a BodyState. Each instinct has a trigger rule, and each
 * triggered one gets a priority equal to its baseline weight plus an urgency computed from the
 * state. assess returns them sorted so the caller can take the first.
 */
package com.fenlerel.body.core;

import com.fenlerel.perception.PerceptionResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class InstinctSystem {
    public enum Instinct {
        SURVIVAL("survival"),
        HUNGER("hunger"),
        CURIOSITY("curiosity"),
        SOCIABILITY("sociability"),
        TERRITORIAL("territorial"),
        REPRODUCTION("reproduction");

        private final String id;

        Instinct(String id) {
            this.id = id;
        }

        public String getId() { return id; }

        /**
         * Case-insensitive lookup by id; returns null for an unknown name.
         */
        public static Instinct from(String name) {
            for (Instinct i : values()) {
                if (i.id.equalsIgnoreCase(name)) return i;
            }
            return null;
        }
    }

    /**
     * Priority can exceed 1: survival reaches at most 1.0 baseline plus 5.0 urgency.
     */
    public record InstinctPriority(Instinct instinct, float priority) {}

    private static final Map<Instinct, Float> BASELINE_WEIGHTS = Map.of(
        Instinct.SURVIVAL, 1.0f,
        Instinct.HUNGER, 0.7f,
        Instinct.CURIOSITY, 0.3f,
        Instinct.SOCIABILITY, 0.4f,
        Instinct.TERRITORIAL, 0.5f,
        Instinct.REPRODUCTION, 0.2f
    );

    /** Returns the triggered instincts for the given body state, highest priority first. */
    public List<InstinctPriority> assess(BodyState state, PerceptionResult perception) {
        List<InstinctPriority> priorities = new ArrayList<>();
        for (Instinct instinct : Instinct.values()) {
            if (shouldTrigger(instinct.getId(), state)) {
                float priority = calculatePriority(instinct, state);
                priorities.add(new InstinctPriority(instinct, priority));
            }
        }
        // List.sort is stable, so equal priorities keep enum order. In the default state only
        // SOCIABILITY (0.4 + 0.3 + 0.4 = 1.1) and TERRITORIAL (0.5 + 0.35 = 0.85) trigger, so
        // SOCIABILITY comes first.
        priorities.sort(Comparator.comparingDouble(InstinctPriority::priority).reversed());
        return priorities;
    }

    public boolean shouldTrigger(String instinctName, BodyState state) {
        // Resolves the instinct by its string id, so an unknown name triggers nothing.
        Instinct instinct = Instinct.from(instinctName);
        if (instinct == null) return false;
        return switch (instinct) {
            // Any one of four danger signs is enough, using the strict pain and stress thresholds
            // of BodyState.
            case SURVIVAL -> state.getHealthRatio() < 0.35f || state.getSafety() < 0.25f || state.isInPain() || state.isStressed();
            case HUNGER -> state.getHunger() < 0.3f || state.getEnergy() < 0.2f;
            case CURIOSITY -> state.getSafety() > 0.6f && !state.isExhausted() && !state.isStressed();
            case SOCIABILITY -> state.getSafety() > 0.4f && state.getHunger() > 0.4f && state.getEnergy() > 0.3f;
            case TERRITORIAL -> state.getSafety() > 0.3f;
            case REPRODUCTION -> state.getSafety() > 0.7f && state.getHunger() > 0.7f && state.getEnergy() > 0.5f;
        };
    }

    private float calculatePriority(Instinct instinct, BodyState state) {
        float baseline = BASELINE_WEIGHTS.getOrDefault(instinct, 0.5f);
        float urgency = switch (instinct) {
            // Example: health ratio 0.3, safety 0.5, pain 0.6 and stress 0 give 1.4 + 0.75 + 0.6 =
            // 2.75, plus the 1.0 baseline for a priority of 3.75.
            case SURVIVAL -> (1.0f - state.getHealthRatio()) * 2.0f
                + (1.0f - state.getSafety()) * 1.5f
                + state.getPain() * 1.0f
                + state.getStress() * 0.5f;
            case HUNGER -> (1.0f - state.getHunger()) * 2.0f
                + (1.0f - state.getEnergy()) * 0.5f;
            case CURIOSITY -> state.getSafety() * 0.8f
                + (1.0f - state.getFatigue()) * 0.5f;
            case SOCIABILITY -> state.getSafety() * 0.6f
                + state.getEnergy() * 0.4f;
            case TERRITORIAL -> state.getSafety() * 0.7f;
            case REPRODUCTION -> state.getSafety() * 0.3f
                + state.getHunger() * 0.3f;
        };
        return baseline + urgency;
    }
}
