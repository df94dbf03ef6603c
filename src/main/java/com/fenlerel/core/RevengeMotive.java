package com.fenlerel.core;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * FENLEREL Revenge Motive — grief/anger system driven by death events.
 *
 * Tracks the killer's UUID and a revenge intensity that decays over time.
 * effectiveAggression() scales the intensity with group capability.
 */
public class RevengeMotive {

    /**
     * From 1.0 it takes about 800 ticks to fall below the 0.02 cutoff.
     */
    private static final float DECAY_PER_TICK    = 0.0012f;
    /**
     * Example: base 1.0 gives a spike of 0.65; reaching 1.0 needs base of about 1.54.
     */
    private static final float GRIEF_TO_REVENGE_RATIO = 0.65f;

    private float      intensity = 0f;
    private UUID       killerUUID = null;
    private LivingEntity killerRef = null;

    // ── Trigger ──────────────────────────────────────────────────

    /**
     * Raises intensity to (baseIntensity * 0.65), capped at 1.0, if that is higher
     * than the current value, and records the killer when given.
     */
    public void trigger(LivingEntity killer, float baseIntensity) {
        float spike = baseIntensity * GRIEF_TO_REVENGE_RATIO;
        // Only raises intensity; a weaker trigger never lowers it.
        if (spike > intensity) this.intensity = Math.min(1f, spike);
        // Null killer leaves any previous killer recorded.
        if (killer != null) {
            this.killerUUID = killer.m_20148_();
            this.killerRef  = killer;
        }
    }

    // ── Tick ─────────────────────────────────────────────────────

    /** Decays intensity and flushes stale ref. */
    public void tick() {
        if (intensity <= 0f) return;
        intensity = Math.max(0f, intensity - DECAY_PER_TICK);
        // Below 0.02 the motive ends and both killer records are cleared.
        if (intensity < 0.02f) {
            intensity = 0f;
            killerUUID = null;
            killerRef  = null;
        }
        // Flush dead killer reference
        if (killerRef != null && (!killerRef.m_6084_() || killerRef.m_213877_())) {
            killerRef = null;
        }
    }

    // ── Queries ──────────────────────────────────────────────────

    public boolean       isActive()         { return intensity > 0.08f; }
    /**
     * Can be above 0 while isActive is false, between 0.02 and 0.08.
     */
    public float         getIntensity()     { return intensity; }
    /** Killer's UUID — may be non-null even if entity ref is null. */
    public UUID          getKillerUUID()    { return killerUUID; }
    /** Null once the killer has died or been removed. */
    public LivingEntity  getKillerEntity()  { return killerRef; }

    /**
     * Returns revenge-weighted aggression toward the killer,
     * modulated by bot group state.
     *  - DOMINANT  → use most of it
     *  - CONTESTED → use it selectively
     *  - VULNERABLE / ALONE → 0
     */
    public float effectiveAggression(GroupCapabilityModel group) {
        // Below 0.08 no aggression results regardless of group state.
        if (!isActive()) return 0f;
        // group must be non-null; a MindContext always supplies at least ALONE.
        return switch (group.state) {
            case DOMINANT   -> intensity * 0.85f;
            case CONTESTED  -> intensity * 0.40f;
            case VULNERABLE -> 0f;
            case ALONE      -> 0f;
        };
    }
}
