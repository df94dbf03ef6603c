/*
 * Tracks cognitive load and a timed panic state. enterPanicState starts a 60-tick panic; tick
 * counts it down, drains load and panic level, and adds stress to the BodyState while panicking.
 * getReactionTimeModifier combines these with body fatigue and stress into one multiplier.
 */
package com.fenlerel.body.core;

public class NervousSystem {
    private float cognitiveLoad = 0.0f;
    private float panicLevel = 0.0f;
    private boolean panicking = false;
    private int panicTicks = 0;

    private static final float BASE_REACTION_TIME = 1.0f;
    private static final float MAX_LOAD = 0.85f;
    private static final float LOAD_DECAY = 0.002f;
    private static final float PANIC_DECAY = 0.005f;
    private static final int PANIC_DURATION_TICKS = 60;

    public float getCognitiveLoad() { return cognitiveLoad; }

    public void addCognitiveLoad(float amount) {
        // Load is capped at MAX_LOAD; reaching the cap counts as overloaded.
        cognitiveLoad = Math.min(MAX_LOAD, cognitiveLoad + amount);
    }

    public void reduceCognitiveLoad(float amount) {
        cognitiveLoad = Math.max(0.0f, cognitiveLoad - amount);
    }

    /**
     * The factors multiply: fatigue 1, stress 1 and load 0.85 give 1.5 × 1.3 × 1.34 ≈ 2.61, and
     * panic scales that by 0.6 to about 1.57.
     */
    public float getReactionTimeModifier(BodyState state) {
        float fatigueFactor = 1.0f + state.getFatigue() * 0.5f;
        float stressFactor = 1.0f + state.getStress() * 0.3f;
        float loadFactor = 1.0f + cognitiveLoad * 0.4f;
        float panicFactor = panicking ? 0.6f : 1.0f;
        return BASE_REACTION_TIME * fatigueFactor * stressFactor * loadFactor * panicFactor;
    }

    /**
     * Repeated calls restart the 60-tick timer rather than extending it, and each call adds 0.5
     * panic level, capped at 1.
     */
    public void enterPanicState() {
        panicking = true;
        panicLevel = Math.min(1.0f, panicLevel + 0.5f);
        panicTicks = PANIC_DURATION_TICKS;
    }

    public void tick(BodyState state) {
        cognitiveLoad = Math.max(0.0f, cognitiveLoad - LOAD_DECAY);
        if (panicTicks > 0) {
            panicTicks--;
            if (panicTicks <= 0) panicking = false;
        }
        // Panic level decays only after the timer ends; while panicking, each tick adds 0.001
        // stress instead.
        if (!panicking) {
            panicLevel = Math.max(0.0f, panicLevel - PANIC_DECAY);
        } else {
            state.addStress(0.001f);
        }
    }

    public boolean isPanicking() { return panicking; }
    public float getPanicLevel() { return panicLevel; }
    public boolean isOverloaded() { return cognitiveLoad >= MAX_LOAD; }
}
