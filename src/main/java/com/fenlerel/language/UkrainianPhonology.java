/*
 * Supplies Cyrillic consonant and vowel tables, builds random consonant-vowel syllables and words
 * from them, and maps each Phoneme constant to a fixed Ukrainian spelling. Syllables and words
 * draw only from the Random the caller passes in.
 */
package com.fenlerel.language;

import java.util.Random;

/**
 * Ukrainian phonology rules.
 */
public final class UkrainianPhonology {

    // === Consonants ===
    // Hard (Cyrillic)
    public static final String[] HARD_CONSONANTS = {
            "б", "в", "г", "ґ", "д", "ж", "з", "к", "м", "н",
            "п", "р", "с", "т", "х", "ц", "ч", "ш", "щ"
    };

    // Soft (marked with -ь)
    public static final String[] SOFT_CONSONANTS = {
            "бь", "вь", "дь", "зь", "ль", "мь", "нь", "рь", "сь", "ть"
    };

    // === Vowels ===
    public static final String[] VOWELS = {"а", "о", "у", "и", "е", "і"};

    // Hard vowels
    public static final String[] HARD_VOWELS = {"а", "о", "у", "и"};
    // Soft vowels
    public static final String[] SOFT_VOWELS = {"е", "і", "я", "є", "ї", "ю"};

    private static final Random RNG = new Random();

    // === Phonotactic rules ===
    // CV pattern: hard consonant with hard vowel, soft consonant with soft vowel
    public static String generateSyllable(Random rng) {
        // One coin flip decides both halves, so a hard consonant always pairs with a hard vowel
        // and a soft one with a soft vowel, for example "к"+"а" or "ль"+"ю".
        boolean hardStart = rng.nextBoolean();
        String cons = hardStart ? HARD_CONSONANTS[rng.nextInt(HARD_CONSONANTS.length)]
                : SOFT_CONSONANTS[rng.nextInt(SOFT_CONSONANTS.length)];
        String vow = hardStart ? HARD_VOWELS[rng.nextInt(HARD_VOWELS.length)]
                : SOFT_VOWELS[rng.nextInt(SOFT_VOWELS.length)];
        return cons + vow;
    }

    // Generate random word (nonsense but phonotactically correct)
    public static String generateWord(Random rng, int syllables) {
        StringBuilder sb = new StringBuilder();
        // Each syllable adds two or three characters, and a zero or negative count leaves the
        // builder unchanged.
        for (int i = 0; i < syllables; i++) {
            sb.append(generateSyllable(rng));
        }
        return sb.toString();
    }

    // Phonology rules for NPC sounds
    public static String phonemeToUkrainian(Phoneme p) {
        // The switch expression has no default, so it must cover every Phoneme constant. OO and OH
        // both yield "о", and a null argument throws NullPointerException.
        return switch (p) {
            case KA -> "ка";
            case RA -> "ра";
            case SHA -> "ша";
            case HA -> "ха";
            case MA -> "ма";
            case NA -> "на";
            case WU -> "у";
            case HU -> "ху";
            case TA -> "та";
            case SA -> "са";
            case VA -> "ва";
            case LA -> "ла";
            case OO -> "о";
            case EE -> "е";
            case AY -> "ай";
            case OH -> "о";
        };
    }
}
