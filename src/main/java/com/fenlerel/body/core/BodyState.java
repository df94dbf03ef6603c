/*
 * Holds one body's drives as floats and moves them in small steps. Energy, hydration, hunger,
 * pain, stress, fatigue and safety live in 0 to 1, and temperature comfort lives in -1 to 1. Each
 * drive setter clamps to its range, while the add, increase and decrease helpers clamp only the
 * bound they move toward. tick applies one step of passive drift, and the threshold and
 * decision-quality methods read the result.
 */
package com.fenlerel.body.core;

public class BodyState {
    private float energy = 1.0f;
    private float hydration = 1.0f;
    private float hunger = 1.0f;
    private float pain = 0.0f;
    private float stress = 0.0f;
    private float fatigue = 0.0f;
    private float safety = 0.5f;
    private float temperatureComfort = 0.0f;
    private float maxHealth = 20.0f;
    private float currentHealth = 20.0f;

    /**
     * Per-call steps used by tick; at HUNGER_DECAY, hunger drains from 1.0 to 0 in about 16,667
     * calls.
     */
    private static final float ENERGY_DECAY_IDLE = 0.00005f;
    private static final float ENERGY_DECAY_ACTIVE = 0.0005f;
    private static final float HYDRATION_DECAY = 0.00008f;
    private static final float HUNGER_DECAY = 0.00006f;
    private static final float FATIGUE_DECAY_REST = 0.0003f;
    private static final float STRESS_DECAY = 0.0001f;
    private static final float PAIN_DECAY = 0.0002f;
    private static final float SAFETY_RETURN = 0.00015f;
    private static final float TEMP_RETURN = 0.0002f;

    public BodyState() {}

    /**
     * Builds a state from raw health values. Hunger is normalised from a 0–20 scale to 0–1.
     *
     * @param health    raw current health (HP points)
     * @param maxHealth maximum health (HP points)
     * @param hunger    hunger on the 0–20 scale
     */
    public BodyState(float health, float maxHealth, float hunger) {
        // Chaining to the no-argument constructor keeps every other drive at its default, so only
        // health, max health and hunger come from the arguments.
        this();
        this.currentHealth = health;
        this.maxHealth = maxHealth;
        // Example: a raw hunger of 20 gives 1.0 and 10 gives 0.5.
        this.hunger = hunger / 20.0f;
    }

    /**
     * One step of passive drift. Energy, hydration and hunger drain, and fatigue, stress and pain
     * ease off, all floored at 0. Safety and temperature comfort move toward their neutral points.
     */
    public void tick() {
        decreaseEnergy(ENERGY_DECAY_IDLE);
        hydration = Math.max(0.0f, hydration - HYDRATION_DECAY);
        hunger = Math.max(0.0f, hunger - HUNGER_DECAY);
        fatigue = Math.max(0.0f, fatigue - FATIGUE_DECAY_REST);
        stress = Math.max(0.0f, stress - STRESS_DECAY);
        pain = Math.max(0.0f, pain - PAIN_DECAY);
        // The min and max against 0.5 stop the step from overshooting: safety 0.4999 plus 0.00015
        // becomes 0.5, not 0.50005, and a value of exactly 0.5 is left alone. Temperature comfort
        // follows the same rule around 0.
        if (safety < 0.5f) safety = Math.min(0.5f, safety + SAFETY_RETURN);
        else if (safety > 0.5f) safety = Math.max(0.5f, safety - SAFETY_RETURN);
        if (temperatureComfort < 0.0f) temperatureComfort = Math.min(0.0f, temperatureComfort + TEMP_RETURN);
        else if (temperatureComfort > 0.0f) temperatureComfort = Math.max(0.0f, temperatureComfort - TEMP_RETURN);
    }

    public float getEffectiveDecisionQuality() {
        // The weights sum to 1.0, so with each input in 0 to 1 the result stays in 0 to 1.
        // Example: fatigue 0.8, stress 0.6 and pain 0.5 give 0.4 + 0.18 + 0.1 = 0.68, for a
        // quality of 0.32.
        float penalty = fatigue * 0.5f + stress * 0.3f + pain * 0.2f;
        return Math.max(0.0f, 1.0f - penalty);
    }

    public boolean isExhausted() { return fatigue > 0.8f; }
    public boolean isInPain() { return pain > 0.5f; }
    public boolean isStressed() { return stress > 0.6f; }

    public float getEnergy() { return energy; }
    public void setEnergy(float energy) { this.energy = clamp01(energy); }
    public void decreaseEnergy(float amount) { energy = Math.max(0.0f, energy - amount); }
    public void increaseEnergy(float amount) { energy = Math.min(1.0f, energy + amount); }

    public float getHydration() { return hydration; }
    public void setHydration(float hydration) { this.hydration = clamp01(hydration); }
    public void decreaseHydration(float amount) { hydration = Math.max(0.0f, hydration - amount); }
    public void increaseHydration(float amount) { hydration = Math.min(1.0f, hydration + amount); }

    /**
     * Higher hunger means better fed: it starts at 1.0, tick lowers it, and the hunger instinct
     * fires below 0.3.
     */
    public float getHunger() { return hunger; }
    public void setHunger(float hunger) { this.hunger = clamp01(hunger); }
    public void decreaseHunger(float amount) { hunger = Math.max(0.0f, hunger - amount); }
    public void increaseHunger(float amount) { hunger = Math.min(1.0f, hunger + amount); }
    public void restoreHunger(float delta) { increaseHunger(delta); }
    public void restoreHydration(float delta) { increaseHydration(delta); }

    public float getPain() { return pain; }
    public void setPain(float pain) { this.pain = clamp01(pain); }
    public void addPain(float amount) { pain = Math.min(1.0f, pain + amount); }

    public float getStress() { return stress; }
    public void setStress(float stress) { this.stress = clamp01(stress); }
    public void addStress(float amount) { stress = Math.min(1.0f, stress + amount); }

    public float getFatigue() { return fatigue; }
    public void setFatigue(float fatigue) { this.fatigue = clamp01(fatigue); }
    public void addFatigue(float amount) { fatigue = Math.min(1.0f, fatigue + amount); }
    public void reduceFatigue(float amount) { fatigue = Math.max(0.0f, fatigue - amount); }

    public float getSafety() { return safety; }
    public void setSafety(float safety) { this.safety = clamp01(safety); }
    public void increaseSafety(float amount) { safety = Math.min(1.0f, safety + amount); }
    public void decreaseSafety(float amount) { safety = Math.max(0.0f, safety - amount); }

    public float getTemperatureComfort() { return temperatureComfort; }
    /**
     * Uses the wider -1 to 1 clamp because negative values mean discomfort; only this setter and
     * tick change the value.
     */
    public void setTemperatureComfort(float temperatureComfort) { this.temperatureComfort = clamp11(temperatureComfort); }

    public float getMaxHealth() { return maxHealth; }
    /**
     * Floors max health at 0.01 so getHealthRatio cannot divide by zero through this setter;
     * current health is stored as given.
     */
    public void setMaxHealth(float maxHealth) { this.maxHealth = Math.max(0.01f, maxHealth); }
    public float getCurrentHealth() { return currentHealth; }
    public void setCurrentHealth(float currentHealth) { this.currentHealth = currentHealth; }
    /**
     * Example: 7 of 20 gives 0.35; a non-positive max yields 0.
     */
    public float getHealthRatio() { return maxHealth > 0.0f ? currentHealth / maxHealth : 0.0f; }

    private static float clamp01(float value) { return Math.max(0.0f, Math.min(1.0f, value)); }
    private static float clamp11(float value) { return Math.max(-1.0f, Math.min(1.0f, value)); }
}
