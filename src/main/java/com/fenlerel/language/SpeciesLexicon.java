package com.fenlerel.language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * SPECIES LEXICON — the collective vocabulary shared across all Fenlerel.
 *
 * Word meanings live HERE as aggregate meaning vectors.
 * No single Fenlerel "owns" a word. Contributions flow in through
 * inheritance and observation. Meanings decay. Words can die.
 */
public class SpeciesLexicon {

	public static final int MAX_ENTRIES = 32;

	/** The vocabulary: word key → weighted meaning distribution */
	private final Map<Integer, LexiconEntry> entries = new LinkedHashMap<>();

	/**
	 * Record an observation: a word appeared alongside a situation
	 * that had a specific quality. `delta` is added to that quality
	 * slot of the word's meaning vector.
	 */
	public void observe(Utterance u, int qualitySlot, float delta, long tick) {
		// Meaning vectors have six slots, so any slot outside 0..5 is ignored.
		if (u == null || qualitySlot < 0 || qualitySlot >= LexiconEntry.SLOT_COUNT) return;
		if (delta <= 0) return; // only positive reinforcement

		int key = u.compactKey();
		// An unknown word is created here before the size check. That means a new, weak word can
		// be evicted straight away.
		LexiconEntry entry = entries.computeIfAbsent(key, k -> new LexiconEntry(u));
		entry.reinforce(qualitySlot, delta, tick);

		// Cap size
		if (entries.size() > MAX_ENTRIES) {
			// Only one entry is removed, because each call adds at most one.
			evictWeakest();
		}
	}

	/**
	 * Absorb a word from a parent or a peer.
	 * The foreign meaning is merged in, scaled by the inheritance weight.
	 */
	public void absorb(LexiconEntry foreign, float inheritWeight) {
		if (foreign == null || inheritWeight <= 0) return;

		int key = foreign.utterance.compactKey();
		// Entries are keyed by compactKey, so two utterances with the same key share one entry.
		LexiconEntry entry = entries.computeIfAbsent(key, k -> new LexiconEntry(foreign.utterance));

		// Merge meanings scaled by the inheritance weight
		for (int i = 0; i < LexiconEntry.SLOT_COUNT; i++) {
			float inherited = foreign.meaning[i] * inheritWeight;
			// Each slot is capped at 1.0. For example, 0.8 plus 0.5 × 0.6 gives 1.0, not 1.1.
			entry.meaning[i] = Math.min(1.0f, entry.meaning[i] + inherited);
		}
		entry.confidence = Math.min(1.0f, entry.confidence + foreign.confidence * inheritWeight);
		// Each absorb adds at least 1 use, even when the scaled count rounds down to 0.
		entry.usageCount += Math.max(1, (int)(foreign.usageCount * inheritWeight));
		// The newer of the two reinforcement ticks is kept.
		entry.lastReinforcedTick = Math.max(entry.lastReinforcedTick, foreign.lastReinforcedTick);

		if (entries.size() > MAX_ENTRIES) {
			evictWeakest();
		}
	}

	/** Look up a word's meaning. Returns null if unknown. */
	public LexiconEntry get(Utterance u) {
		if (u == null) return null;
		return entries.get(u.compactKey());
	}

	/** Get all entries sorted by confidence (most trusted first). */
	public List<LexiconEntry> topEntries(int n) {
		if (n <= 0) return Collections.emptyList();
		return entries.values().stream()
			.sorted((a, b) -> Float.compare(b.confidence, a.confidence))
			.limit(n)
			.collect(Collectors.toList());
	}

	/** Number of known words. */
	public int size() {
		return entries.size();
	}

	/** Decay old entries that haven't been reinforced. Call periodically. */
	public void decay(long currentTick) {
		entries.values().forEach(e -> e.decay(currentTick));
		// Remove dead words
		entries.entrySet().removeIf(entry -> {
			LexiconEntry e = entry.getValue();
			// A word is removed only when both its confidence and every meaning slot are below
			// 0.01.
			if (e.confidence < 0.01f) {
				// Check if all meaning slots are near zero
				boolean dead = true;
				for (float m : e.meaning) {
					if (m >= 0.01f) { dead = false; break; }
				}
				return dead;
			}
			return false;
		});
	}

	// ===== Serialization =====

	public List<SerialEntry> toSerialForm() {
		List<SerialEntry> list = new ArrayList<>(entries.size());
		for (LexiconEntry e : entries.values()) {
			list.add(new SerialEntry(e));
		}
		return list;
	}

	public static SpeciesLexicon fromSerialForm(List<SerialEntry> serial) {
		SpeciesLexicon lex = new SpeciesLexicon();
		if (serial == null) return lex;
		for (SerialEntry s : serial) {
			// Entries with no phonemes are skipped. If two entries share a key, the later one
			// replaces the earlier.
			if (s.phonemes == null || s.phonemes.length == 0) continue;
			Utterance u = Utterance.fromPhonemes(s.phonemes);
			if (u == null) continue;
			LexiconEntry e = new LexiconEntry(u);
			int slots = Math.min(s.meaning != null ? s.meaning.length : 0, LexiconEntry.SLOT_COUNT);
			for (int i = 0; i < slots; i++) e.meaning[i] = s.meaning[i];
			e.confidence = s.confidence;
			e.usageCount = s.usageCount;
			e.lastReinforcedTick = s.lastReinforcedTick;
			// Loading bypasses MAX_ENTRIES, so a larger saved list is kept whole until the next
			// insert triggers eviction.
			lex.entries.put(u.compactKey(), e);
		}
		return lex;
	}

	// ===== Private =====

	private void evictWeakest() {
		int weakestKey = -1;
		float weakestConf = Float.MAX_VALUE;
		for (Map.Entry<Integer, LexiconEntry> e : entries.entrySet()) {
			// The strict < means that on a tie, the earliest inserted entry is evicted.
			if (e.getValue().confidence < weakestConf) {
				weakestConf = e.getValue().confidence;
				weakestKey = e.getKey();
			}
		}
		if (weakestKey >= 0) {
			entries.remove(weakestKey);
		}
	}

	/** Serializable snapshot of one lexicon entry. NBT-friendly primitives only. */
	public static class SerialEntry {
		public int[] phonemes;
		public float[] meaning = new float[LexiconEntry.SLOT_COUNT];
		public float confidence;
		public int usageCount;
		public long lastReinforcedTick;

		public SerialEntry() {}

		SerialEntry(LexiconEntry e) {
			int[] ph = e.utterance.phonemes;
			phonemes = new int[ph.length];
			// The arrays are copied, so later edits to the entry do not change this snapshot.
			System.arraycopy(ph, 0, phonemes, 0, ph.length);
			System.arraycopy(e.meaning, 0, meaning, 0, LexiconEntry.SLOT_COUNT);
			confidence = e.confidence;
			usageCount = e.usageCount;
			lastReinforcedTick = e.lastReinforcedTick;
		}
	}
}
