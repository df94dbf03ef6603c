/*
 * Exercises ActionField's weight rules directly, without a server: accumulation, inhibition, the
 * 0.01 floor kept by set and by noise, softmax normalisation, sampling, and amplifying the leading
 * action.
 */
package com.fenlerel.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ActionFieldTest {

    @Test
    void weightsAccumulateInhibitionRemovesAndSetKeepsAFloor() {
        ActionField field = new ActionField();
        field.add(ActionIntent.EXPLORE, 0.4);
        field.add(ActionIntent.EXPLORE, 0.3);
        assertEquals(0.7, field.getWeight(ActionIntent.EXPLORE), 1e-9);

        field.add(ActionIntent.IDLE, -0.5);
        assertFalse(field.getWeights().containsKey(ActionIntent.IDLE), "inhibiting an absent action creates nothing");
        field.add(ActionIntent.EXPLORE, -0.8);
        // 0.7 - 0.8 = -0.1, which is at or below zero, so the entry is removed.
        assertFalse(field.getWeights().containsKey(ActionIntent.EXPLORE), "an inhibited action at or below 0 is dropped");

        field.set(ActionIntent.FLEE, -2);
        // set clamps from below, so -2 becomes the floor value 0.01.
        assertEquals(0.01, field.getWeight(ActionIntent.FLEE), 1e-9);
    }

    @Test
    void softmaxTurnsWeightsIntoProbabilitiesThatSamplingFollows() {
        ActionField field = new ActionField();
        field.add(ActionIntent.EXPLORE, 2.0);
        field.add(ActionIntent.IDLE, 1.0);
        field.softmaxNormalize();
        // Softmax of 2 and 1 gives e^2 / (e^2 + e^1) = 1 / (1 + e^-1) ≈ 0.731, which leaves 0.269
        // for IDLE.
        assertEquals(0.731, field.getWeight(ActionIntent.EXPLORE), 1e-3);
        assertEquals(0.269, field.getWeight(ActionIntent.IDLE), 1e-3);

        int explores = 0;
        for (int i = 0; i < 20000; i++) {
            if (field.sample() == ActionIntent.EXPLORE) explores++;
        }
        // With 20000 samples, the observed share must fall within 0.02 of 0.731.
        assertEquals(0.731, explores / 20000.0, 0.02);

        field.amplifyLeading(0.5f);
        // amplifyLeading(0.5) multiplies the top weight by 1 + 0.5, giving 0.731 × 1.5 ≈ 1.097.
        assertEquals(0.731 * 1.5, field.getWeight(ActionIntent.EXPLORE), 1e-3);
        assertEquals(ActionIntent.IDLE, new ActionField().sample(), "an empty field idles");
    }

    @Test
    void noiseNeverDropsAnActionOutOfTheField() {
        ActionField field = new ActionField();
        field.add(ActionIntent.EAT, 0.001);
        // A hundred rounds of noise at strength 1 on a near-zero weight still leave it at or above
        // the 0.01 floor.
        for (int i = 0; i < 100; i++) field.addNoise(1.0);
        assertTrue(field.getWeight(ActionIntent.EAT) >= 0.01);
    }
}
