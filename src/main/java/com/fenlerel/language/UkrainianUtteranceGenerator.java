/*
 * Builds a short spoken fragment for a lexicon slot: an optional curse, an optional emotional
 * prefix, then one or two words from the concept the slot maps to. The context getters feed
 * shouldCurse and pickEmotionalPrefix, and all randomness comes from one shared Random.
 */
package com.fenlerel.language;

import java.util.Random;

/**
 * Генератор реплік із лексики.
 * НЕ складає речень — лише проривні слова.
 */
public final class UkrainianUtteranceGenerator {

    private static final Random RNG = new Random();

    // =====================
    // CONTEXT ACCESS
    // =====================

    public static float getFear() {
        return 0f;
    }

    public static float getAdrenaline() {
        return 0f;
    }

    public static float getCalm() {
        return 0f;
    }

    public static float getHealthRatio() {
        return 1f;
    }

    public static float getPain() {
        return 0f;
    }

    public static boolean isPanicking() {
        return false;
    }

    // =====================
    // PUBLIC API
    // =====================

    public static String generate(int dominantSlot) {
        // The output has the shape "curse! prefix, word1, word2", where the first two parts are
        // optional. In curse mode the prefix is always a curse word as well.
        StringBuilder out = new StringBuilder();

        boolean curseMode = shouldCurse();

        if (curseMode) {
            String curse = pick(UkrainianVocabulary.Concept.CURSE);
            out.append(curse).append("! ");
        }

        String emotion = pickEmotionalPrefix(dominantSlot, curseMode);
        if (emotion != null) {
            out.append(emotion).append(", ");
        }

        appendCore(out, dominantSlot);

        return out.toString().trim();
    }

    // =====================
    // INTERNAL
    // =====================

    private static boolean shouldCurse() {
        // Any one of these switches to curse mode: health under a quarter, pain over 0.6, or
        // panic.
        return getHealthRatio() < 0.25f
                || getPain() > 0.6f
                || isPanicking();
    }

    private static UkrainianVocabulary.Concept mapSlot(int slot) {
        // Slots without a case, including unknown values, fall back to the EMOTIONAL concept.
        return switch (slot) {
            case LexiconEntry.SLOT_DANGER -> UkrainianVocabulary.Concept.DANGER;
            case LexiconEntry.SLOT_FOOD -> UkrainianVocabulary.Concept.FOOD;
            case LexiconEntry.SLOT_SAFE -> UkrainianVocabulary.Concept.SAFE;
            case LexiconEntry.SLOT_ATTACK -> UkrainianVocabulary.Concept.ATTACK;
            case LexiconEntry.SLOT_RETREAT -> UkrainianVocabulary.Concept.RETREAT;
            case LexiconEntry.SLOT_CONTACT -> UkrainianVocabulary.Concept.GREETING;
            default -> UkrainianVocabulary.Concept.EMOTIONAL;
        };
    }

    private static String pick(UkrainianVocabulary.Concept c) {
        return UkrainianVocabulary.pick(c, RNG);
    }

    private static String pickEmotionalPrefix(int slot, boolean curseMode) {
        float fear = getFear();
        float calm = getCalm();
        float adrenaline = getAdrenaline();

        // Checks run in priority order and the first match wins: curse or panic, then the fear,
        // adrenaline and calm thresholds, then the slot itself. Any other slot gets no prefix, and
        // null is returned.
        if (curseMode || isPanicking()) {
            return pickWeighted(
                    new String[]{"трясця", "блядь"},
                    new float[]{0.5f, 0.5f}
            );
        }

        if (fear > 0.5f) {
            return chance(0.5f) ? "боюся" : "тікай";
        }
        if (adrenaline > 0.5f) {
            return chance(0.5f) ? "швидко" : "бий";
        }
        if (calm > 0.6f) {
            return chance(0.5f) ? "тиша" : "тепло";
        }

        if (slot == LexiconEntry.SLOT_RETREAT) {
            return chance(0.5f) ? "рятуй" : "ховайся";
        }
        if (slot == LexiconEntry.SLOT_ATTACK) {
            return chance(0.5f) ? "знищ" : "удар";
        }
        if (slot == LexiconEntry.SLOT_CONTACT) {
            return chance(0.5f) ? "добрий" : "привіт";
        }

        return null;
    }

    /**
     * 1–2 слова з концепту слоту.
     */
    private static void appendCore(StringBuilder out, int slot) {
        UkrainianVocabulary.Concept concept = mapSlot(slot);

        // 40% — 1 слово, 60% — 2 слова
        boolean twoWords = RNG.nextFloat() >= 0.4f;

        // nextFloat lies in [0, 1), so values of 0.4 or more, about 60% of draws, give two words.
        if (!twoWords) {
            out.append(pick(concept));
        } else {
            String w1 = pick(concept);
            String w2;
            int guard = 0;
            // w2 is redrawn while it equals w1, with at most five draws in all, so a concept with
            // few words can still give a repeated pair.
            do {
                w2 = pick(concept);
            } while (w1.equals(w2) && ++guard < 5);

            out.append(w1).append(", ").append(w2);
        }
    }

    // =====================
    // UTILS
    // =====================

    private static boolean chance(float p) {
        return RNG.nextFloat() < p;
    }

    private static String pickWeighted(String[] items, float[] weights) {
        float total = 0f;
        for (float w : weights) {
            total += w;
        }

        // r lies in [0, total), and the first item whose running sum reaches r is chosen. With
        // weights 0.5 and 0.5, an r of 0.3 picks the first item and 0.7 picks the second.
        float r = RNG.nextFloat() * total;
        float cum = 0f;

        for (int i = 0; i < items.length; i++) {
            cum += weights[i];
            if (r <= cum) {
                return items[i];
            }
        }

        // Reached only if float rounding leaves r above the final running sum. An empty items
        // array makes this index -1 and throws.
        return items[items.length - 1];
    }
}
