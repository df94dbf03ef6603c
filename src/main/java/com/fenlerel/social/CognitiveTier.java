package com.fenlerel.social;

/**
 * Five cognitive tiers defining what vocabulary, memory, and communication
 * a bot is capable of.
 */
public enum CognitiveTier {

    /**
     * Columns follow the constructor order: level, phonemes, lexicon, shareable words, memory,
     * world-model resolution, trade.
     */
    PRIMITIVE(1, 0,  0, 0, 20,  32, false),   // wordless
    SIMPLE(2, 1, 12, 0, 40,  16, false),
    SOCIAL(3, 2, 24, 4, 60,   8, true),       // can learn vocabulary
    INTELLIGENT(4, 3, 48, 8, 80,   6, true),  // can teach vocabulary
    /**
     * Level steps by exactly one per constant so comparisons by level match declaration order.
     */
    SAPIENT(5, 3, 96, 16,200,  4, true);

    /** Numeric level (1–5). Useful for comparisons without enum ordinal. */
    public final int level;

    /** Maximum number of phonemes per word form. */
    public final int maxPhonemesPerWord;

    /** Maximum word capacity in lexicon. */
    public final int lexiconCapacity;

    /** How many shareable word-forms this tier can hold and broadcast. */
    public final int shareableWords;

    /** Working memory capacity (number of named event slots). */
    public final int memoryCapacity;

    /**
     * World model resolution (spatial cells simulated).
     */
    public final int worldModelResolution;

    /** Whether this tier can initiate trade communication. */
    public final boolean canInitiateTrade;

    CognitiveTier(int level, int maxPhonemesPerWord, int lexiconCapacity,
                  int shareableWords, int memoryCapacity, int worldModelResolution,
                  boolean canInitiateTrade) {
        this.level = level;
        this.maxPhonemesPerWord = maxPhonemesPerWord;
        this.lexiconCapacity = lexiconCapacity;
        this.shareableWords = shareableWords;
        this.memoryCapacity = memoryCapacity;
        this.worldModelResolution = worldModelResolution;
        this.canInitiateTrade = canInitiateTrade;
    }

    /**
     * Returns whether this tier is linguistically capable at all.
     * PRIMITIVE cannot produce phoneme strings.
     */
    public boolean hasLanguage() {
        // Only PRIMITIVE has zero phonemes, so only it lacks language.
        return maxPhonemesPerWord > 0;
    }

    /**
     * Returns whether this tier can teach vocabulary to a lower tier soul.
     */
    public boolean canTeach() {
        // Compares levels, so INTELLIGENT and SAPIENT can teach.
        return this.level >= INTELLIGENT.level;
    }

    /**
     * Returns whether this tier can absorb vocabulary from a higher-tier soul.
     */
    public boolean canLearn() {
        // SOCIAL and above can learn; PRIMITIVE and SIMPLE cannot.
        return this.level >= SOCIAL.level;
    }
}
