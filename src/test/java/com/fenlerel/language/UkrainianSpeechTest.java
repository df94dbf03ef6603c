/*
 * Pins the output of the Ukrainian speech helpers: numerals from 0 to 999, coordinate and
 * direction phrases, noun, verb and adjective endings, syllable-built words, and utterances drawn
 * from vocabulary pools. Every expected value is a literal string, so any change to a word list or
 * an ending table shows up here. Parts driven by Random are checked with a fixed seed, or by
 * repeating the call and testing membership in a pool.
 */
package com.fenlerel.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

class UkrainianSpeechTest {

    @Test
    void numeralsSpellZeroToNineHundredNinetyNineAndRefuseTheRest() {
        // The cases cover zero, a teen, a round ten, hundreds with a unit but no tens, all three
        // places, hundreds with a round ten and the maximum; 1000 and -1 lie outside the range and
        // throw.
        assertEquals("нуль", UkrainianNumerals.cardinal(0));
        assertEquals("чотирнадцять", UkrainianNumerals.cardinal(14));
        assertEquals("сорок", UkrainianNumerals.cardinal(40));
        assertEquals("сто один", UkrainianNumerals.cardinal(101));
        assertEquals("триста сорок сім", UkrainianNumerals.cardinal(347));
        assertEquals("двісті десять", UkrainianNumerals.cardinal(210));
        assertEquals("дев'ятсот дев'яносто дев'ять", UkrainianNumerals.cardinal(999));
        assertThrows(IllegalArgumentException.class, () -> UkrainianNumerals.cardinal(1000));
        assertThrows(IllegalArgumentException.class, () -> UkrainianNumerals.cardinal(-1));
    }

    @Test
    void positionsAndSightingsAreSpokenWithSouthTowardPositiveZ() {
        // The x of -5 is spoken as its magnitude alone. The sighting is passed 5, 3 and 4 and
        // speaks five twice, and with positive z as south its compass phrase joins east and south.
        assertEquals("на позиції x: п'ять, y: шістдесят чотири, z: дванадцять",
                UkrainianCoordinateLanguage.reportPosition(new BlockPos(-5, 64, 12)));
        assertEquals("бачу гравець відстань п'ять блоків на п'ять схід-південь",
                UkrainianCoordinateLanguage.sighting("гравець", 5, 3, 4));
        assertEquals("на два північ", UkrainianNumerals.direction(0, -2));
        assertEquals("тут", UkrainianNumerals.direction(0, 0));
    }

    @Test
    void nounsVerbsAndAdjectivesTakeTheirEndings() {
        // Each stem takes the ending for its gender, number and case; the neuter plural dative
        // expects the stem back with no ending.
        assertEquals("деревом", UkrainianGrammar.declineNoun("дерев", UkrainianGrammar.Gender.NEUTER,
                UkrainianGrammar.GrammaticalNumber.SINGULAR, UkrainianGrammar.GrammaticalCase.INSTRUMENTAL));
        assertEquals("дівчину", UkrainianGrammar.declineNoun("дівчин", UkrainianGrammar.Gender.FEMININE,
                UkrainianGrammar.GrammaticalNumber.SINGULAR, UkrainianGrammar.GrammaticalCase.ACCUSATIVE));
        assertEquals("ножа", UkrainianGrammar.declineNoun("нож", UkrainianGrammar.Gender.MASCULINE,
                UkrainianGrammar.GrammaticalNumber.SINGULAR, UkrainianGrammar.GrammaticalCase.ACCUSATIVE));
        assertEquals("дерев", UkrainianGrammar.declineNoun("дерев", UkrainianGrammar.Gender.NEUTER,
                UkrainianGrammar.GrammaticalNumber.PLURAL, UkrainianGrammar.GrammaticalCase.DATIVE));

        // Person 1 plural and person 3 singular are conjugated, person 4 returns the infinitive
        // unchanged, and біг comes back as given.
        assertEquals("несемо", UkrainianGrammar.conjugateVerb("нести", 1, true));
        assertEquals("несе", UkrainianGrammar.conjugateVerb("нести", 3, false));
        assertEquals("нести", UkrainianGrammar.conjugateVerb("нести", 4, false));
        assertEquals("біг", UkrainianGrammar.conjugateVerb("біг", 1, false));

        assertEquals("довга", UkrainianGrammar.agreeAdjective("довг", UkrainianGrammar.Gender.FEMININE,
                UkrainianGrammar.GrammaticalNumber.SINGULAR));
        assertEquals("довгі", UkrainianGrammar.agreeAdjective("довг", UkrainianGrammar.Gender.MASCULINE,
                UkrainianGrammar.GrammaticalNumber.PLURAL));
    }

    @Test
    void wordsFollowTheSoundRulesAndUtterancesComeFromTheVocabulary() {
        // A syllable is a hard consonant with a hard vowel, or a soft consonant with a soft vowel,
        // and the word from seed 11 must be exactly three such syllables.
        String syllable = "(" + alternatives(UkrainianPhonology.HARD_CONSONANTS) + ")(" + alternatives(UkrainianPhonology.HARD_VOWELS)
                + ")|(" + alternatives(UkrainianPhonology.SOFT_CONSONANTS) + ")(" + alternatives(UkrainianPhonology.SOFT_VOWELS) + ")";
        String word = UkrainianPhonology.generateWord(new Random(11), 3);
        assertTrue(word.matches("((" + syllable + ")){3}"), word);
        assertEquals("ра", UkrainianPhonology.phonemeToUkrainian(Phoneme.of(17)));

        // generate picks at random, so twenty tries check that every comma-separated part for
        // input 0 comes from the DANGER pool.
        List<String> danger = Arrays.asList(UkrainianVocabulary.getPool(UkrainianVocabulary.Concept.DANGER));
        for (int i = 0; i < 20; i++) {
            String utterance = UkrainianUtteranceGenerator.generate(0);
            assertTrue(Arrays.stream(utterance.split(", ")).allMatch(danger::contains), utterance);
        }
        String greeting = UkrainianUtteranceGenerator.generate(5);
        assertTrue(greeting.startsWith("добрий, ") || greeting.startsWith("привіт, "), greeting);

        String[] food = UkrainianVocabulary.getPool(UkrainianVocabulary.Concept.FOOD);
        // -23 selects the same entry as 23 modulo the pool size, so an unseeded Random still gives
        // a fixed answer; with ten entries that would be index 3.
        assertEquals(food[23 % food.length], UkrainianVocabulary.pick(UkrainianVocabulary.Concept.FOOD, new Random(), -23));
    }

    /**
     * Joins the options with | to form regex alternatives, with each entry placed into the pattern
     * as written.
     */
    private static String alternatives(String[] options) {
        return Arrays.stream(options).collect(Collectors.joining("|"));
    }
}
