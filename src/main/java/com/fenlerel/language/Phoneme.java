package com.fenlerel.language;

/**
 * The 16 phonemes of the Fenlerel language.
 *
 * These 16 sounds = 4 bits per phoneme = half a byte each.
 */
public enum Phoneme {

	KA,
	RA,
	SHA,
	HA,
	MA,
	NA,
	WU,
	HU,
	TA,
	SA,
	VA,
	LA,
	OO,
	EE,
	AY,
	OH;

	/**
	 * COUNT must equal the number of constants; the 0xF mask in of() depends on exactly sixteen.
	 */
	public static final int COUNT = 16;
	public static final Phoneme[] VALUES = values();

	/** Safe lookup by ordinal; only the low 4 bits are used. */
	public static Phoneme of(int ordinal) {
		// The mask wraps any int into 0..15. For example, of(17) gives RA and of(-1) gives OH.
		return VALUES[ordinal & 0xF];
	}
}
