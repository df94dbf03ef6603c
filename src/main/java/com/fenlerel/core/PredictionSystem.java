package com.fenlerel.core;

import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.world.WorldState;

/**
 * Lightweight lookahead contributor.
 * It does not run simulations; it adds opportunity scores to the action field
 * from current threats, food needs, nightfall and water.
 */
public class PredictionSystem {

    private PredictionSystem() {}

    public static void apply(WorldState world, ActionField field, boolean building) {
        // Null world or field adds nothing.
        if (world == null || field == null) return;

        if (world.hasImmediateThreat()) {
            // Flee weight starts at 2.0 and grows with danger, so it dominates other intents
            // below.
            field.add(ActionIntent.FLEE.withTarget(world.nearestThreat), 2.0 + world.dangerScore);
            // Attack is added alongside flee, only when health is above 55% and the threat within
            // 3.5 blocks.
            if (world.healthRatio > 0.55f && world.nearestThreatDistance < 3.5) {
                field.add(ActionIntent.ATTACK_ENTITY.withTarget(world.nearestThreat), 0.50);
            }
        }

        if (world.needsFoodSoon() && world.nearestFood != null) {
            // Weight 1.20 plus food score; requires a known food entity.
            field.add(ActionIntent.MOVE_TO_TARGET.withTarget(world.nearestFood.m_20182_()), 1.20 + world.foodScore);
        }

        // Skipped while building; explore is weaker at night (0.25) than just before it (0.45).
        if ((world.nightSoon || world.night) && !building) {
            field.add(ActionIntent.EXPLORE, world.night ? 0.25 : 0.45);
        }

        if (world.inWater) {
            // Stacks with the night bonus when both apply.
            field.add(ActionIntent.EXPLORE, 0.55);
        }
    }
}
