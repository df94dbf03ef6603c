/*
 * Tracks physical and mental fatigue separately in 0 to 1. updateActivity raises both in
 * proportion to intensity, rest and tickPassiveRest lower them, and the getters average the two
 * into the single value that Homeostasis copies into BodyState.
 */
package com.fenlerel.body.core;

public class FatigueSystem {
    private float physicalFatigue = 0.0f;
    private float mentalFatigue = 0.0f;

    private static final float FOG_THRESHOLD = 0.7f;
    private static final float EXHAUSTION_THRESHOLD = 0.8f;
    private static final float PHYSICAL_BUILD_RATE = 0.0003f;
    private static final float MENTAL_BUILD_RATE = 0.00015f;
    private static final float PHYSICAL_RECOVERY = 0.0006f;
    private static final float MENTAL_RECOVERY = 0.0004f;

    /**
     * Intensity scales both build rates, so intensity 2 adds 0.0006 physical and 0.0003 mental
     * fatigue per call.
     */
    public void updateActivity(float intensity) {
        physicalFatigue = Math.min(1.0f, physicalFatigue + PHYSICAL_BUILD_RATE * intensity);
        mentalFatigue = Math.min(1.0f, mentalFatigue + MENTAL_BUILD_RATE * intensity);
    }

    public void rest(float amount) {
        physicalFatigue = Math.max(0.0f, physicalFatigue - PHYSICAL_RECOVERY * amount);
        mentalFatigue = Math.max(0.0f, mentalFatigue - MENTAL_RECOVERY * amount);
    }

    /**
     * Recovers only while safety is strictly above 0.5, so at the default safety of 0.5 nothing
     * recovers here.
     */
    public void tickPassiveRest(BodyState state) {
        if (state.getSafety() > 0.5f) {
            physicalFatigue = Math.max(0.0f, physicalFatigue - 0.0003f);
            mentalFatigue = Math.max(0.0f, mentalFatigue - 0.0002f);
        }
    }

    /**
     * Floored at 0.2: an average fatigue of 0.9 gives 0.2, not 0.1.
     */
    public float getFatigueModifier() {
        float avg = (physicalFatigue + mentalFatigue) / 2.0f;
        return Math.max(0.2f, 1.0f - avg);
    }

    public boolean isMentallyFoggy() { return mentalFatigue > FOG_THRESHOLD; }
    public boolean isPhysicallyExhausted() { return physicalFatigue > EXHAUSTION_THRESHOLD; }
    public boolean isFullyExhausted() { return (physicalFatigue + mentalFatigue) / 2.0f > EXHAUSTION_THRESHOLD; }

    public float getPhysicalFatigue() { return physicalFatigue; }
    public float getMentalFatigue() { return mentalFatigue; }
    public float getOverallFatigue() { return (physicalFatigue + mentalFatigue) / 2.0f; }
}
