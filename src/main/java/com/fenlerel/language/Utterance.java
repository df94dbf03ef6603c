/*
 * Holds a short sequence of one to three phoneme codes, packs it into a single int for hashing,
 * and prints it by phoneme name.
 */
package com.fenlerel.language;

import java.util.Arrays;

import net.minecraft.util.RandomSource;

public final class Utterance {

    /**
     * The field is final, but the array contents can still be written by any holder.
     */
    public final int[] phonemes;

    private Utterance(int[] phonemes) {
        this.phonemes = phonemes;
    }

    public static Utterance of(int p1) {
        // The 0x0F mask keeps only the low four bits, so 18 becomes 2 and -1 becomes 15.
        return new Utterance(new int[]{p1 & 0x0F});
    }

    public static Utterance of(int p1, int p2) {
        return new Utterance(new int[]{p1 & 0x0F, p2 & 0x0F});
    }

    public static Utterance of(int p1, int p2, int p3) {
        return new Utterance(new int[]{p1 & 0x0F, p2 & 0x0F, p3 & 0x0F});
    }

    public static Utterance random(RandomSource rng, int length) {
        // Clamps the length to 1..3, so 0 becomes 1 and 5 becomes 3.
        length = Math.max(1, Math.min(3, length));
        int[] ph = new int[length];
        for (int i = 0; i < length; i++) ph[i] = rng.m_188503_(Phoneme.COUNT);
        return new Utterance(ph);
    }

    public int length() { return phonemes.length; }

    public static Utterance fromPhonemes(int[] ph) {
        // Returns null rather than throwing for null, empty or over-long input. Valid input goes
        // through the of factories, so each code is masked to four bits.
        if (ph == null || ph.length == 0 || ph.length > 3) {
            return null;
        }
        if (ph.length == 1) {
            return of(ph[0]);
        }
        if (ph.length == 2) {
            return of(ph[0], ph[1]);
        }
        return of(ph[0], ph[1], ph[2]);
    }

    /**
     * Packs four bits per phoneme at bit offsets 0, 4 and 8, so [3,10,1] gives 3 | 160 | 256 =
     * 419. [3] and [3,0] both give 3, which is harmless for hashing because equals compares
     * lengths too.
     */
    public int compactKey() {
        int k = phonemes[0];
        if (phonemes.length > 1) k |= phonemes[1] << 4;
        if (phonemes.length > 2) k |= phonemes[2] << 8;
        return k;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Utterance u)) return false;
        return Arrays.equals(phonemes, u.phonemes);
    }

    @Override
    public int hashCode() { return compactKey(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < phonemes.length; i++) {
            if (i > 0) sb.append('-');
            // Output looks like brackets around hyphen-separated names, one name per phoneme.
            sb.append(Phoneme.of(phonemes[i]).name());
        }
        sb.append(']');
        return sb.toString();
    }
}
