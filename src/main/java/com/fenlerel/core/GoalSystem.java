package com.fenlerel.core;

import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionSystem;

/**
 * Goal system - high-level goal selection.
 * 
 * Selects goals based on motivation, NOT direct action execution.
 * 
 * Core principle: Goal selection != Action execution
 */
public class GoalSystem {

    /**
     * High-level goals - what the bot wants to achieve.
     */
    public enum Goal {
        SURVIVE,    // Basic survival
        GET_FOOD,   // Find and consume food
        EXPLORE,    // Explore the world
        FIGHT,      // Engage threats
        BUILD       // Build structures
    }

    /**
     * Select a goal based on current motivation state.
     * 
     * @param motives Current motivation vector
     * @return Selected goal
     */
    public static Goal selectGoal(MotivationSystem.MotivationVector motives) {
        // Survival first - safety is critical
        if (motives.safety < 0.3f) {
            return Goal.SURVIVE;
        }

        // Hunger-driven food seeking
        if (motives.hunger > 0.7f) {
            return Goal.GET_FOOD;
        }

        // Default exploration
        return Goal.EXPLORE;
    }

    /**
     * Goal selection with bot and perception available; currently
     * delegates to the motivation-only selection.
     * 
     * @param motives Current motivation vector
     * @param bot Current bot
     * @param perception Current perception state
     * @return Selected goal
     */
    public static Goal selectGoal(MotivationSystem.MotivationVector motives, 
                                   BotEntity bot, 
                                   PerceptionSystem.PerceptionResult perception) {
        // bot and perception are currently unused, so both overloads always return the same goal.
        return selectGoal(motives);
    }
}
