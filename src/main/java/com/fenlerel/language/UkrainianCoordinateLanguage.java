package com.fenlerel.language;

import java.util.Random;

import net.minecraft.core.BlockPos;

/**
 * UKRAINIAN COORDINATE LANGUAGE — Fenlerel communicates spatial information
 * in Ukrainian words, not raw numbers.
 */
public final class UkrainianCoordinateLanguage {

	private static final Random RNG = new Random();

	// ==================== FENLEREL COMMUNICATION ====================

	/**
	 * Fenlerel reporting its position to another entity.
	 * Each coordinate's absolute value is spelled out as a Ukrainian number.
	 */
	public static String reportPosition(BlockPos pos) {
		// Coordinates as Ukrainian number words
		String x = UkrainianNumerals.cardinal(Math.abs(pos.m_123341_()));
		// Math.abs drops the sign, so −5 and 5 are reported with the same word.
		String y = UkrainianNumerals.cardinal(Math.abs(pos.m_123342_()));
		String z = UkrainianNumerals.cardinal(Math.abs(pos.m_123343_()));
		return String.format("на позиції x: %s, y: %s, z: %s", x, y, z);
	}

	/**
	 * Fenlerel reporting its position using raw ints (for internal use).
	 */
	public static String reportPosition(int x, int y, int z) {
		return String.format("на позиції x: %s, y: %s, z: %s",
			UkrainianNumerals.cardinal(Math.abs(x)),
			UkrainianNumerals.cardinal(Math.abs(y)),
			UkrainianNumerals.cardinal(Math.abs(z)));
	}

	/**
	 * Fenlerel announcing a target spotted.
	 *
	 * @param targetKind What Fenlerel saw ("гравець", "Рейман", etc.)
	 * @param distance Distance to the target
	 * @param dx East/west offset
	 * @param dz North/south offset
	 */
	public static String sighting(String targetKind, int distance, int dx, int dz) {
		return "бачу " + targetKind + " " + UkrainianNumerals.distance(distance) + " "
			+ UkrainianNumerals.direction(dx, dz);
	}

	/**
	 * Fenlerel warning about danger.
	 *
	 * @param threatKind What is dangerous ("мертвяк", "павук")
	 * @param distance Distance to the threat
	 * @param dx Offset
	 * @param dz Offset
	 * @param hpRatio Fenlerel's current health [0,1]
	 * @param fleeing Whether Fenlerel is fleeing
	 */
	public static String danger(String threatKind, int distance, int dx, int dz,
								 float hpRatio, boolean fleeing) {
		// Health below a quarter, or fleeing, replaces the distance report with a curse and a call
		// to run.
		boolean critical = hpRatio < 0.25f || fleeing;
		if (critical) {
			String curse = UkrainianVocabulary.pick(UkrainianVocabulary.Concept.CURSE, RNG);
			// In the critical branch, the distance and offsets are not used.
			return curse + "! " + threatKind + "! тікай!";
		}
		return "небезпека! " + threatKind + " " + UkrainianNumerals.distance(distance);
	}

	/**
	 * Fenlerel calling for help.
	 */
	public static String help(BlockPos pos) {
		// Reuses the BlockPos report, so the same sign-dropping applies.
		return "допомога! " + reportPosition(pos);
	}

	/**
	 * Fenlerel reporting a resource found.
	 *
	 * @param resourceName What was found ("дерево", "залізо")
	 * @param pos Where
	 */
	public static String resourceFound(String resourceName, BlockPos pos) {
		return "знайшов " + resourceName + " " + reportPosition(pos);
	}

	/**
	 * Fenlerel trade offer.
	 *
	 * @param give What Fenlerel wants to give ("їжу")
	 * @param want What Fenlerel wants ("дрова")
	 */
	public static String tradeOffer(String give, String want) {
		return "даю " + give + " за " + want;
	}

	/**
	 * Fenlerel accepting.
	 */
	public static String tradeAccept() {
		return "добре, беру";
	}

	/**
	 * Fenlerel refusing.
	 */
	public static String tradeRefuse() {
		return "ні, дякую";
	}

	/**
	 * Fenlerel moving toward something.
	 */
	public static String movingTo(String target) {
		return "йду до " + target;
	}

	/**
	 * Fenlerel arrived.
	 */
	public static String arrivedAt(String target) {
		return "прийшов до " + target;
	}

	/**
	 * Fenlerel attacking.
	 */
	public static String attack(String target) {
		return "атакую " + target;
	}

	/**
	 * Fenlerel retreating.
	 */
	public static String retreat(String from) {
		return "тікую від " + from;
	}

	/**
	 * Fenlerel complaining about low health.
	 */
	public static String lowHealth() {
		return "погано... здоров'я...";
	}

	/**
	 * Fenlerel expressing hunger.
	 */
	public static String hungry() {
		return "голодний... їжа...";
	}

	/**
	 * Fenlerel expressing tiredness.
	 */
	public static String tired() {
		return "втомився... відпочити...";
	}

	/**
	 * Fenlerel casting a curse when in trouble.
	 * Triggers if health is critical, pain is high, or Fenlerel is fleeing; otherwise returns null.
	 */
	public static String curseWhenCritical(float pain, float hpRatio, boolean fleeing) {
		// Returns null unless at least one trigger holds: health below 0.25, pain above 0.6, or
		// fleeing. Callers must handle null.
		if (!(hpRatio < 0.25f) && !(pain > 0.6f) && !fleeing) return null;
		// The shared Random makes the chosen curse vary from call to call.
		return UkrainianVocabulary.pick(UkrainianVocabulary.Concept.CURSE, RNG);
	}
}
