/*
 * Spells whole numbers 0–999 in Ukrainian and wraps that in coordinate, direction and distance
 * phrases. The word tables are indexed by one decimal digit, and each phrase method passes its
 * numbers through cardinal, so each inherits its range check.
 */
package com.fenlerel.language;

/**
 * Ukrainian numeral system.
 */
public final class UkrainianNumerals {

    // Masculine (чоловічий рід)
    public static final String[] UNITS = {
            "нуль", "один", "два", "три", "чотири",
            "п'ять", "шість", "сім", "вісім", "дев'ять"
    };

    // TEENS (своєрідні форми — завжди однакові)
    public static final String[] TEENS = {
            "десять", "одинадцять", "дванадцять", "тринадцять",
            "чотирнадцять", "п'ятнадцять", "шістнадцять",
            "сімнадцять", "вісімнадцять", "дев'ятнадцять"
    };

    // TENS
    public static final String[] TENS = {
            "", "", "двадцять", "тридцять", "сорок",
            "п'ятдесят", "шістдесят", "сімдесят", "вісімдесят", "дев'яносто"
    };

    // HUNDREDS
    public static final String[] HUNDREDS = {
            "", "сто", "двісті", "триста", "чотириста",
            "п'ятсот", "шістсот", "сімсот", "вісімсот", "дев'ятсот"
    };

    /** Кардинальне число (основні форми). */
    public static String cardinal(int number) {
        if (number < 0 || number > 999) {
            throw new IllegalArgumentException("Only 0-999 supported");
        }
        if (number == 0) return UNITS[0];

        StringBuilder sb = new StringBuilder();
        // For 215 this gives h=2, t=1, u=5, which reads as "двісті п'ятнадцять".
        int h = number / 100;
        int t = (number % 100) / 10;
        int u = number % 10;

        if (h > 0) sb.append(HUNDREDS[h]).append(" ");

        // A tens digit of 1 takes the teen word for the units digit instead of a units word, so
        // slots 0 and 1 of TENS are never read.
        if (t == 1) {
            // TEENS → використовуємо TEENS[u]
            sb.append(TEENS[u]).append(" ");
        } else {
            if (t > 1) sb.append(TENS[t]).append(" ");
            if (u > 0) sb.append(UNITS[u]).append(" ");
        }

        return sb.toString().trim();
    }

    /** Координати (x, y, z). */
    public static String coordinate(int x, int y, int z) {
        // Signs are dropped, so -5 and 5 read alike, and an absolute value above 999 throws.
        return String.format("x: %s, y: %s, z: %s",
                cardinal(Math.abs(x)),
                cardinal(Math.abs(y)),
                cardinal(Math.abs(z)));
    }

    /** Напрямок у світі. */
    public static String direction(int dx, int dz) {
        String dirX = dx > 0 ? "схід" : (dx < 0 ? "захід" : "");
        String dirZ = dz > 0 ? "південь" : (dz < 0 ? "північ" : "");
        // The length is truncated to an int: dx=3, dz=-4 gives 5 and "на п'ять схід-північ", while
        // dx=1, dz=1 gives 1. Lengths above 999 throw in cardinal.
        int dist = (int) Math.sqrt(dx * dx + dz * dz);
        if (dist == 0) return "тут";
        // A hyphen joins the two axes only when both are non-zero; otherwise the single non-empty
        // direction is used.
        return "на " + cardinal(dist) + " " + (dirX.isEmpty() || dirZ.isEmpty() ? dirX + dirZ : dirX + "-" + dirZ);
    }

    /** Відстань до цілі. */
    public static String distance(int blocks) {
        return "відстань " + cardinal(blocks) + " блоків";
    }
}
