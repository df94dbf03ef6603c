/*
 * Holds one mob's traits and counters. The constructor adds the lineage's inherited values to the
 * profile's base values, and tick, sawThreat and survivedCalmTick nudge them during the mob's
 * life, with every trait kept within 0..1. recordDecision keeps the last 20 action keys and
 * derives boredom from how few distinct ones there are.
 */
package com.fenlerel.social;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Small behavior state for a single mob, seeded from its species lineage.
 * Enough to make each mob remember what kind of life it has lived.
 */
public class SpeciesMind {
    private int livedTicks;
    private int threatEncounters;
    private int playerEncounters;
    private float caution;
    private float aggression;
    private float curiosity;
    private float playerHostility;
    private float waterAffinity;

    // 無聊度 (Boredom)：儲存最近 20 次做出的行為，用來衡量行為是否單調
    private float boredom = 0.0f;
    private final Deque<String> recentActions = new ArrayDeque<>();

    public SpeciesMind(MobBehaviorProfile profile, SpeciesKnowledgeStore.Lineage lineage) {
        this.caution = clamp(profile.baseCaution() + lineage.inheritedCaution());
        this.aggression = clamp(profile.baseAggression() + lineage.inheritedAggression());
        this.curiosity = clamp(profile.baseCuriosity() + lineage.inheritedCuriosity());
        // Profiles that harass players start at 0.45 hostility before inheritance;
        // water-preferring profiles start at 0.8 water affinity.
        this.playerHostility = clamp((profile.harassesPlayers() ? 0.45f : 0.0f) + lineage.inheritedPlayerHostility());
        this.waterAffinity = clamp((profile.prefersWater() ? 0.8f : 0.0f) + lineage.inheritedWaterAffinity());
    }

    public void tick() {
        livedTicks++;
    }

    public void sawThreat(boolean player) {
        threatEncounters++;
        // Each threat adds 0.002, so 50 threats raise caution by 0.1 unless the clamp stops it at
        // 1.
        caution = clamp(caution + 0.002f);
        if (player) {
            playerEncounters++;
            playerHostility = clamp(playerHostility + 0.003f);
        }
    }

    public void survivedCalmTick() {
        curiosity = clamp(curiosity + 0.0002f);
        // Over 1000 calm ticks caution falls by 0.1 while curiosity rises by 0.2.
        caution = clamp(caution - 0.0001f);
    }

    public int livedTicks() { return livedTicks; }
    public int threatEncounters() { return threatEncounters; }
    public int playerEncounters() { return playerEncounters; }
    public float caution() { return caution; }
    public float aggression() { return aggression; }
    public float curiosity() { return curiosity; }
    public float playerHostility() { return playerHostility; }
    public float waterAffinity() { return waterAffinity; }

    /**
     * 取得無聊度 (0.0 ~ 1.0)。
     */
    public float getBoredom() {
        return boredom;
    }

    /**
     * 記錄一次行為決策，並更新無聊度。
     */
    public void recordDecision(String actionKey) {
        recentActions.addLast(actionKey);
        // Only the newest 20 keys are kept; the oldest goes first.
        if (recentActions.size() > 20) {
            recentActions.pollFirst();
        }

        // 以動作種類數量來計算無聊度 (種類越少行為越單調, 越無聊)
        long distinct = recentActions.stream().distinct().count();
        // Five or more distinct keys give 0; 20 entries of two kinds give 1 - 2/5 = 0.6. Since the
        // new key is always present, at least one kind exists and boredom tops out at 0.8.
        boredom = Math.max(0.0f, Math.min(1.0f, 1.0f - ((float) distinct / 5.0f)));
    }

    private float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
