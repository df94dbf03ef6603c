/*
 * Models seven hormone levels in 0 to 1. On each call, tick raises some levels when body-state
 * conditions hold and pulls every level down by a fixed decay. trigger and onNighttime add outside
 * boosts, and get reads one level by name. getModifiers folds the levels into multipliers around
 * 1.0 for fleeing, exploring, socialising, fighting, caution and sleep.
 */
package com.fenlerel.body.core;

import java.util.HashMap;
import java.util.Map;

public class HormoneSystem {
    private float adrenaline = 0.0f;
    private float cortisol = 0.0f;
    private float dopamine = 0.5f;
    private float serotonin = 0.5f;
    private float oxytocin = 0.0f;
    private float aggression = 0.0f;
    private float melatonin = 0.0f;

    private static final float ADRENALINE_DECAY = 0.005f;
    private static final float CORTISOL_DECAY = 0.0003f;
    private static final float DOPAMINE_DECAY = 0.0005f;
    private static final float SEROTONIN_DECAY = 0.0003f;
    private static final float OXYTOCIN_DECAY = 0.00004f;
    private static final float AGGRESSION_DECAY = 0.003f;
    private static final float MELATONIN_DECAY = 0.0004f;

    public void tick(BodyState state) {
        // While safety is below 0.3 or pain is above 0.5, adrenaline nets +0.095 per tick, so it
        // climbs from 0 to 1 in about 11 ticks; afterwards it falls back by 0.005 per tick.
        if (state.getSafety() < 0.3f || state.isInPain()) {
            adrenaline = Math.min(1.0f, adrenaline + 0.1f);
        }
        adrenaline = Math.max(0.0f, adrenaline - ADRENALINE_DECAY);

        // Nets +0.0002 per tick while the condition holds, so cortisol builds slowly and outlasts
        // the adrenaline that can drive it.
        if (state.isStressed() || adrenaline > 0.5f) {
            cortisol = Math.min(1.0f, cortisol + 0.0005f);
        }
        cortisol = Math.max(0.0f, cortisol - CORTISOL_DECAY);

        // The 0.0001 gain is smaller than the 0.0005 decay, so this step changes dopamine by
        // -0.0004 or -0.0005 per call. Aggression works the same way below, netting -0.001 even
        // when its condition holds.
        if (state.getEnergy() > 0.6f && state.getSafety() > 0.5f) {
            dopamine = Math.min(1.0f, dopamine + 0.0001f);
        }
        dopamine = Math.max(0.0f, dopamine - DOPAMINE_DECAY);

        // Uses either the gain or the decay, never both in one call.
        if (state.getPain() < 0.2f && state.getStress() < 0.3f) {
            serotonin = Math.min(1.0f, serotonin + 0.0001f);
        } else {
            serotonin = Math.max(0.0f, serotonin - SEROTONIN_DECAY);
        }

        // Nets +0.00001 per tick while safety is above 0.6, and -0.00004 otherwise.
        if (state.getSafety() > 0.6f) {
            oxytocin = Math.min(1.0f, oxytocin + 0.00005f);
        }
        oxytocin = Math.max(0.0f, oxytocin - OXYTOCIN_DECAY);

        if (adrenaline > 0.4f && state.getPain() > 0.2f) {
            aggression = Math.min(1.0f, aggression + 0.002f);
        }
        aggression = Math.max(0.0f, aggression - AGGRESSION_DECAY);

        // No condition raises melatonin here; only onNighttime and trigger do.
        melatonin = Math.max(0.0f, melatonin - MELATONIN_DECAY);
    }

    public void onNighttime() {
        melatonin = Math.min(1.0f, melatonin + 0.05f);
    }

    /**
     * The name is matched case-insensitively, and null or unknown names are ignored. Only the
     * upper bound of 1 is applied to the sum.
     */
    public void trigger(String hormone, float amount) {
        if (hormone == null) return;
        switch (hormone.toLowerCase()) {
            case "adrenaline": adrenaline = Math.min(1.0f, adrenaline + amount); break;
            case "cortisol": cortisol = Math.min(1.0f, cortisol + amount); break;
            case "dopamine": dopamine = Math.min(1.0f, dopamine + amount); break;
            case "serotonin": serotonin = Math.min(1.0f, serotonin + amount); break;
            case "oxytocin": oxytocin = Math.min(1.0f, oxytocin + amount); break;
            case "aggression": aggression = Math.min(1.0f, aggression + amount); break;
            case "melatonin": melatonin = Math.min(1.0f, melatonin + amount); break;
        }
    }

    /**
     * The name must be non-null because it is lowercased before matching; unknown names read as 0.
     */
    public float get(String hormone) {
        return switch (hormone.toLowerCase()) {
            case "adrenaline" -> adrenaline;
            case "cortisol" -> cortisol;
            case "dopamine" -> dopamine;
            case "serotonin" -> serotonin;
            case "oxytocin" -> oxytocin;
            case "aggression" -> aggression;
            case "melatonin" -> melatonin;
            default -> 0.0f;
        };
    }

    /**
     * Builds a new map on each call. Example: adrenaline 0.5 gives flee_urgency 2.0. The
     * subtracted terms can take explore_urge, caution_factor or sleep_urge below 1.
     */
    public Map<String, Float> getModifiers() {
        Map<String, Float> modifiers = new HashMap<>();
        modifiers.put("flee_urgency", 1.0f + adrenaline * 2.0f);
        modifiers.put("explore_urge", 1.0f + dopamine * 0.8f - cortisol * 0.5f);
        modifiers.put("social_urge", 1.0f + oxytocin * 0.7f + serotonin * 0.3f);
        modifiers.put("fight_urge", 1.0f + aggression * 1.5f + adrenaline * 0.5f);
        modifiers.put("caution_factor", 1.0f + cortisol * 1.2f - dopamine * 0.3f);
        modifiers.put("sleep_urge", 1.0f + melatonin * 2.0f - adrenaline * 0.5f);
        return modifiers;
    }

    public float getAdrenaline() { return adrenaline; }
    public float getCortisol() { return cortisol; }
    public float getDopamine() { return dopamine; }
    public float getSerotonin() { return serotonin; }
    public float getOxytocin() { return oxytocin; }
    public float getAggression() { return aggression; }
    public float getMelatonin() { return melatonin; }
}
