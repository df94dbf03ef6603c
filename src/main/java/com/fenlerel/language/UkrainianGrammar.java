package com.fenlerel.language;

/**
 * UKRAINIAN GRAMMAR ENGINE — simple Ukrainian word-form rules for Fenlerel speech.
 *
 * <p>This engine handles:</p>
 * <ul>
 *   <li>Noun declension: gender, case (singular only)</li>
 *   <li>Verb conjugation: person and number (present tense)</li>
 *   <li>Adjective agreement: with noun gender and number</li>
 * </ul>
 */
public final class UkrainianGrammar {

	public enum Gender { MASCULINE, FEMININE, NEUTER }
	public enum GrammaticalNumber { SINGULAR, PLURAL }
	public enum GrammaticalCase { NOMINATIVE, GENITIVE, DATIVE, ACCUSATIVE, INSTRUMENTAL, LOCATIVE, VOCATIVE }

	// ==================== NOUN DECLENSION ====================

	/**
	 * Decline a noun per Ukrainian rules.
	 * Plural nouns are returned as the bare stem.
	 *
	 * @param stem The noun stem (без закінчення) — e.g., "дерев" for "дерево" (tree)
	 * @param gender The noun's gender
	 * @param number Singular or plural
	 * @param grammaticalCase The grammatical case
	 * @return The declined form
	 */
	public static String declineNoun(String stem, Gender gender, GrammaticalNumber number,
									 GrammaticalCase grammaticalCase) {
		// This uses the stem + ending approach for the 3 main genders.
		boolean plural = number == GrammaticalNumber.PLURAL;

		// SINGULAR forms by gender
		if (!plural && gender == Gender.MASCULINE) {
			switch (grammaticalCase) {
				// The masculine nominative is the bare stem, so the stem must already be the full
				// word.
				case NOMINATIVE:  return stem;                    // "дерев" or "нож"
				case GENITIVE:    return stem + "а";             // "дерева", "ножа"
				case DATIVE:      return stem + "у";             // "дереву", "ножу"
				// The masculine accusative uses the genitive ending.
				case ACCUSATIVE:  return stem + "а";
				case INSTRUMENTAL: return stem + "ом";           // "деревом"
				case LOCATIVE:    return stem + "і";             // "дереві", "ножі"
				case VOCATIVE:    return stem + "у";
			}
		} else if (!plural && gender == Gender.FEMININE) {
			switch (grammaticalCase) {
				case NOMINATIVE:  return stem + "а";             // "дівчина"
				case GENITIVE:    return stem + "и";             // "дівчини"
				case DATIVE:      return stem + "і";             // "дівчині"
				case ACCUSATIVE:  return stem + "у";             // "дівчину"
				case INSTRUMENTAL: return stem + "ою";           // "дівчиною"
				case LOCATIVE:    return stem + "і";             // "дівчині"
				case VOCATIVE:    return stem + "о";             // "дівчино"
			}
		} else if (!plural && gender == Gender.NEUTER) {
			switch (grammaticalCase) {
				case NOMINATIVE:  return stem + "о";             // "дерево"
				case GENITIVE:    return stem + "а";             // "дерева"
				case DATIVE:      return stem + "у";             // "дереву"
				case ACCUSATIVE:  return stem + "о";             // "дерево"
				case INSTRUMENTAL: return stem + "ом";           // "деревом"
				case LOCATIVE:    return stem + "і";             // "дереві"
				case VOCATIVE:    return stem + "о";             // "дерево"
			}
		}

		// Reached for every plural, and for any gender or case not matched above.
		return stem; // fallback
	}

	// ==================== VERB CONJUGATION ====================

	/**
	 * Conjugate a verb in simple present tense.
	 *
	 * @param infinitive Infinitive form (e.g., "рубати" — to chop)
	 * @param person 1 (я/ми), 2 (ти/ви), 3 (він/вони)
	 * @param plural Whether the subject is plural
	 * @return Conjugated verb form
	 */
	public static String conjugateVerb(String infinitive, int person, boolean plural) {
		// Remove -ти ending
		if (infinitive.endsWith("ти")) {
			// Only the last two characters are cut. For example, "рубати" gives stem "руба", and
			// first person singular gives "рубау".
			String stem = infinitive.substring(0, infinitive.length() - 2);

			if (person == 1 && !plural) return stem + "у";
			if (person == 2 && !plural) return stem + "иш";
			if (person == 3 && !plural) return stem + "е";
			if (person == 1 && plural) return stem + "емо";
			if (person == 2 && plural) return stem + "ете";
			// A person value outside 1..3 falls through to return the infinitive unchanged.
			if (person == 3 && plural) return stem + "уть";
		}

		// Verbs that do not end in "ти" are returned as given.
		return infinitive; // fallback
	}

	// ==================== ADJECTIVE AGREEMENT ====================

	/**
	 * Apply adjective agreement with a noun per Ukrainian grammar.
	 *
	 * @param adjectiveStem Base adjective stem
	 * @param gender The noun's gender
	 * @param number The noun's number
	 * @return The agreed form of the adjective
	 */
	public static String agreeAdjective(String adjectiveStem, Gender gender, GrammaticalNumber number) {
		if (number == GrammaticalNumber.PLURAL) {
			// Plural adjectives ignore gender and always take "і".
			return adjectiveStem + "і";  // плюрал форма: "довгі" (long)
		}

		switch (gender) {
			case MASCULINE: return adjectiveStem + "ий";   // "довгий"
			case FEMININE:  return adjectiveStem + "а";    // "довга"
			case NEUTER:    return adjectiveStem + "е";    // "довге"
			default:        return adjectiveStem;
		}
	}
}
