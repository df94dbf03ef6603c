/*
 * Keeps a total pain level and a per-source pain memory, both capped at 1. applyPain raises both,
 * and tick decays both, with memory fading at 80 percent of the total's rate. Entries that reach 0
 * are dropped, so aversion checks stop matching them.
 */
package com.fenlerel.body.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PainSystem {
    private float totalPain = 0.0f;
    private final Map<String, Float> painMemory = new HashMap<>();

    private static final float PAIN_DECAY = 0.0003f;

    public void applyPain(float amount, String source) {
        totalPain = Math.min(1.0f, totalPain + amount);
        painMemory.merge(source, amount, (oldVal, newVal) -> Math.min(1.0f, oldVal + newVal));
    }

    public float getTotalPain() {
        return totalPain;
    }

    public Map<String, Float> getPainMemory() {
        return Collections.unmodifiableMap(painMemory);
    }

    public void forgetPainOf(String source) {
        painMemory.remove(source);
    }

    public void tick() {
        totalPain = Math.max(0.0f, totalPain - PAIN_DECAY);
        // Memory fades by 0.00024 per tick, so an entry of 0.4 lasts about 1,667 ticks before the
        // next line removes it.
        painMemory.replaceAll((source, value) -> Math.max(0.0f, value - PAIN_DECAY * 0.8f));
        painMemory.values().removeIf(v -> v <= 0.0f);
    }

    public float getHighestPainMemory() {
        return painMemory.values().stream().max(Float::compare).orElse(0.0f);
    }

    /**
     * The check is strictly greater, so an entry equal to the threshold is not an aversion.
     */
    public boolean hasAversionTo(String source, float threshold) {
        return painMemory.getOrDefault(source, 0.0f) > threshold;
    }
}
