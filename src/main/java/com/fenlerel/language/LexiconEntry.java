package com.fenlerel.language;

/**
 * LexiconEntry — a single word-meaning association.
 *
 * <p>The meaning is encoded as a small float vector over predefined <em>meaning
 * slots</em> that correspond to common FENLEREL situation/motivation types.
 * A single word can have non-zero activation in multiple slots (polysemy).
 *
 * <p><b>Meaning slots:</b>
 * <ul>
 *   <li>0 DANGER       — escape / alarm signal</li>
 *   <li>1 FOOD         — food found / food request</li>
 *   <li>2 SAFE         — all clear / come here</li>
 *   <li>3 ATTACK       — hunt / threat acknowledged</li>
 *   <li>4 RETREAT      — withdraw / regroup</li>
 *   <li>5 CONTACT      — greeting / identity</li>
 * </ul>
 */
public class LexiconEntry {

    // ── Meaning slots ────────────────────────────────────────────────────────
    public static final int SLOT_DANGER  = 0;
    public static final int SLOT_FOOD    = 1;
    public static final int SLOT_SAFE    = 2;
    public static final int SLOT_ATTACK  = 3;
    public static final int SLOT_RETREAT = 4;
    public static final int SLOT_CONTACT = 5;
    public static final int SLOT_COUNT   = 6;

    // ── Learning parameters ──────────────────────────────────────────────────

    /** Confidence threshold above which a word is inherited by newborns */
    public static final float INHERIT_THRESHOLD = 0.55f;

    /** Decay per 200 ticks if word not reinforced */
    public static final float DECAY_RATE = 0.0003f;

    // ── State ────────────────────────────────────────────────────────────────

    public final Utterance utterance;

    /**
     * Meaning vector: how strongly this word is associated with each slot.
     * Values in [0,1]. Multiple slots can be non-zero (polysemous word).
     */
    public final float[] meaning = new float[SLOT_COUNT];

    /**
     * Confidence in this association [0,1].
     * Grows with repeated successful use; decays when not reinforced.
     */
    public float confidence;

    /** Total number of reinforcements of this entry. */
    public int usageCount;

    /** Tick of last use; used for decay calculation. */
    public long lastReinforcedTick;

    // ── Construction ────────────────────────────────────────────────────────

    public LexiconEntry(Utterance utterance) {
        this.utterance = utterance;
        // The placeholder makes age negative until the first reinforce, so decay does nothing to a
        // fresh entry.
        this.lastReinforcedTick = Long.MAX_VALUE / 2; // will be set on first use
    }

    // ── Mutation ─────────────────────────────────────────────────────────────

    /**
     * Reinforce this entry for the given meaning slot.
     *
     * @param slot    which meaning slot was involved
     * @param delta   strength increment [0,1]
     * @param tick    current tick for decay tracking
     */
    public void reinforce(int slot, float delta, long tick) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        meaning[slot] = clamp(meaning[slot] + delta);
        // Confidence grows at 40% of the meaning increment; a delta of 0.05 adds 0.02.
        confidence     = clamp(confidence + delta * 0.4f);
        usageCount++;
        lastReinforcedTick = tick;
    }

    /**
     * Apply decay if the entry hasn't been reinforced recently.
     */
    public void decay(long currentTick) {
        long age = currentTick - lastReinforcedTick;
        // Entries reinforced in the last 200 ticks do not decay at all.
        if (age < 200) return;
        // Decay grows with the time since the last reinforcement and repeats on each call; at 1000
        // ticks of age one call removes 0.0015 from every slot.
        float d = DECAY_RATE * (age / 200f);
        for (int i = 0; i < SLOT_COUNT; i++) meaning[i] = clamp(meaning[i] - d);
        // Confidence decays at half the rate of meaning.
        confidence = clamp(confidence - d * 0.5f);
    }

    /** True if this entry is strong enough to pass to a newborn. */
    public boolean isInheritable() {
        return confidence >= INHERIT_THRESHOLD;
    }

    /** The slot with the highest meaning weight (dominant meaning). */
    public int dominantSlot() {
        // Entries below 0.15 confidence report no dominant slot, returning -1, which matches no
        // valid slot.
        if (confidence < 0.15f) return -1;
        int best = 0;
        // On a tie the lower slot index wins, since only a strictly greater value replaces best.
        for (int i = 1; i < SLOT_COUNT; i++) if (meaning[i] > meaning[best]) best = i;
        // A dominant slot also needs meaning above 0.1; otherwise -1.
        return meaning[best] > 0.1f ? best : -1;
    }

    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }

    @Override
    public String toString() {
        return utterance + " conf=" + String.format("%.2f", confidence)
            + " dom=" + dominantSlot()
            + " uses=" + usageCount;
    }
}
