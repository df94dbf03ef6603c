package com.fenlerel.language;

import com.fenlerel.social.CognitiveTier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * LanguageSystem — the per-Mind interface to the language layer.
 *
 * <p><b>Per tick:</b>
 * <ol>
 *   <li>{@link #tick()} — advance the tick, count down the cooldown, clear active meaning.</li>
 *   <li>If this Mind wants to vocalise: {@link #vocalize}.</li>
 *   <li>If it heard something: {@link #hear} to decode + learn.</li>
 * </ol>
 *
 * <p><b>Species integration:</b>
 * The system holds a reference to the species-level {@link SpeciesLexicon}.
 * It consults this shared pool so bots born late
 * already have access to vocabulary learned by previous generations.
 */
public class LanguageSystem {

    private final CognitiveTier tier;
    private final SpeciesLexicon speciesLexicon;   // shared cross-instance
    private final SpeciesLexicon personalLexicon;  // this Mind's own discoveries

    private Utterance lastUtterance;
    private final float[] activeMeaning = new float[LexiconEntry.SLOT_COUNT];

    private int  vocaliseCooldown;    // ticks between outputs
    private long currentTick;

    // ── Construction ────────────────────────────────────────────────────────

    public LanguageSystem(CognitiveTier tier, SpeciesLexicon speciesLexicon) {
        this.tier = tier;
        // Without a shared lexicon a private empty one is used, so inherited vocabulary would only
        // come through sharing.
        this.speciesLexicon = speciesLexicon != null ? speciesLexicon : new SpeciesLexicon();
        this.personalLexicon = new SpeciesLexicon();

        // Start with the species' top words
        if (tier.hasLanguage()) {
            // Seeds at most half the tier's lexicon capacity, absorbed at 0.6 strength.
            for (LexiconEntry e : this.speciesLexicon.topEntries(tier.lexiconCapacity / 2)) {
                personalLexicon.absorb(e, 0.6f);
            }
        }
    }

    // ── Per-tick update ──────────────────────────────────────────────────────

    public void tick() {
        currentTick++;
        if (vocaliseCooldown > 0) vocaliseCooldown--;
        // Active meaning is cleared each tick
        Arrays.fill(activeMeaning, 0f);
    }

    // ── Vocalise ────────────────────────────────────────────────────────────

    /**
     * Generate or select an utterance for the given situation slot.
     *
     * @param slot        meaning slot to express
     * @param rng         random source
     * @param selfReinforce whether to reinforce the utterance-meaning pair immediately
     * @return the utterance that was produced, or null if the tier has no language
     *         or the cooldown is still running
     */
    public Utterance vocalize(int slot, RandomSource rng, boolean selfReinforce) {
        if (!tier.hasLanguage() || vocaliseCooldown > 0) return null;

        // 1. Try to find an existing word for this slot
        Utterance word = findWordForSlot(slot);
        if (word == null) {
            // 2. Coin a new word
            int len = 1 + rng.m_188503_(tier.maxPhonemesPerWord);
            word = Utterance.random(rng, len);
        }

        lastUtterance = word;
        // The cooldown is set even when the word came from a lexicon, so every utterance blocks
        // the next for 40 ticks.
        vocaliseCooldown = 40; // 2s between utterances at normal rate

        if (selfReinforce) {
            personalLexicon.observe(word, slot, 0.05f, currentTick);
        }

        return word;
    }

    // ── Hear ────────────────────────────────────────────────────────────────

    /**
     * Process an incoming utterance. Updates activeMeaning and optionally
     * learns a new association.
     *
     * @param utterance        the heard utterance
     * @param situationHint    current situation slot (for new-word discovery)
     * @param senderConfidence trust level of the source [0,1]
     */
    public void hear(Utterance utterance, int situationHint, float senderConfidence) {
        if (utterance == null || !tier.hasLanguage()) return;

        // Apply tier complexity filter
        float complexityPenalty = utterance.length() > tier.maxPhonemesPerWord
            ? 0.5f / utterance.length() : 1f;
        float effectiveConf = Math.max(0f, senderConfidence) * complexityPenalty;

        // Look up the utterance in both lexicons
        LexiconEntry personal = personalLexicon.get(utterance);
        LexiconEntry species  = speciesLexicon.get(utterance);
        // The personal meaning takes priority; the species entry is used only when no personal one
        // exists.
        LexiconEntry source   = personal != null ? personal : species;

        if (source != null) {
            // Apply known meaning to active meaning vector
            float weight = source.confidence * effectiveConf;
            for (int s = 0; s < LexiconEntry.SLOT_COUNT; s++) {
                // Each slot is capped at 1 so several hearings in one tick cannot push it further.
                activeMeaning[s] = Math.min(1f, activeMeaning[s]
                    + source.meaning[s] * weight);
            }
        }

        // Learn if the tier allows and situationHint is valid
        if (tier.canLearn() && situationHint >= 0 && situationHint < LexiconEntry.SLOT_COUNT) {
            // Learning follows effectiveConf, so a sender with confidence 0 or below adds no
            // strength to the association.
            float delta = 0.03f * effectiveConf;
            personalLexicon.observe(utterance, situationHint, delta, currentTick);
        }

        lastUtterance = utterance;
    }

    // ── Reinforce ───────────────────────────────────────────────────────────

    /**
     * Called when following the last utterance had a positive outcome.
     * Non-positive strength is ignored.
     */
    public void reinforce(int slot, float strength) {
        if (lastUtterance == null || !tier.hasLanguage()) return;
        if (slot < 0 || slot >= LexiconEntry.SLOT_COUNT || strength <= 0f) return;
        personalLexicon.observe(lastUtterance, slot, strength, currentTick);
    }

    // ── Inheritance ──────────────────────────────────────────────────────────

    /**
     * Shareable entries this Mind would pass to a peer.
     * Limited by the tier's shareable word count.
     */
    public List<LexiconEntry> getShareableEntries(int max) {
        if (!tier.canLearn()) return Collections.emptyList();
        return personalLexicon.topEntries(Math.min(max, tier.shareableWords));
    }

    /**
     * Receive words from a more knowledgeable peer.
     *
     * @param entries     words to absorb
     * @param trust       trust in the source [0, 1]
     */
    public void receiveShared(List<LexiconEntry> entries, float trust) {
        // Shared words are absorbed at half the trust, so even full trust gives only 0.5.
        if (!tier.canLearn() || entries == null || trust <= 0f) return;
        for (LexiconEntry e : entries) {
            personalLexicon.absorb(e, trust * 0.5f);
        }
    }

    /**
     * Inheritable entries (confidence ≥ threshold) for passing to a newborn.
     */
    public List<LexiconEntry> getInheritableEntries() {
        List<LexiconEntry> result = new ArrayList<>();
        for (LexiconEntry e : personalLexicon.topEntries(personalLexicon.size())) {
            if (e.isInheritable()) result.add(e);
        }
        return result;
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public float[] getActiveMeaning() { return activeMeaning.clone(); }
    public float activeMeaning(int slot) {
        return (slot >= 0 && slot < activeMeaning.length) ? activeMeaning[slot] : 0f;
    }
    public CognitiveTier getTier() { return tier; }
    public SpeciesLexicon getPersonalLexicon() { return personalLexicon; }

    // ── Helper ───────────────────────────────────────────────────────────────

    private Utterance findWordForSlot(int slot) {
        // Personal lexicon first
        LexiconEntry best = null;
        // The most confident personal word is picked among those whose dominant slot matches.
        for (LexiconEntry e : personalLexicon.topEntries(personalLexicon.size())) {
            if (e.dominantSlot() == slot) {
                if (best == null || e.confidence > best.confidence) best = e;
            }
        }
        if (best != null) return best.utterance;

        // Fallback to species lexicon
        for (LexiconEntry e : speciesLexicon.topEntries(8)) {
            if (e.dominantSlot() == slot) return e.utterance;
        }

        return null; // no word — caller should coin a new one
    }
}
