package com.fenlerel.core;

import com.mojang.logging.LogUtils;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionSystem;

import java.util.Random;

import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

/**
 * Scheduler for timed action execution.
 * 
 * Responsibilities:
 * - Holds current active action
 * - Enforces minimum execution duration (no spam)
 * - Never executes directly - only provides ActionIntent to controller
 * - Handles interrupt logic for urgent threats
 */
public class ActionScheduler {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Random RANDOM = new Random();

    // Minimum durations per action type (ticks)
    private static final int MIN_DURATION_MOVE = 5;
    private static final int MIN_DURATION_ATTACK = 3;
    private static final int MIN_DURATION_EAT = 20;
    private static final int MIN_DURATION_FLEE = 10;
    private static final int MIN_DURATION_EXPLORE = 15;
    private static final int MIN_DURATION_DEFAULT = 5;

    // State
    private ActiveAction currentAction = null;
    private int remainingTicks = 0;
    private int minDuration = MIN_DURATION_DEFAULT;
    private ActionIntent lastIntent = null;

    /**
     * Start a new action intent. Sets minimum duration before switching.
     */
    public void start(ActionIntent intent) {
        if (intent == null) {
            return;
        }

        // Don't switch same action type too quickly
        if (lastIntent != null && lastIntent.getType() == intent.getType()) {
            // Same action type - extend duration instead of restart
            if (!isFinished()) {
                // A repeat of the running action type does not reset the timer or the
                // ActiveAction; it only adds 2 ticks, so repeated calls can stretch an action
                // indefinitely. Once the timer has run out, the same type restarts normally below.
                remainingTicks += 2; // Small extension
                return;
            }
        }

        // Set minimum duration based on action type (explore and idle get a random spread)
        minDuration = switch (intent.getType()) {
            case MOVE_TO_TARGET -> MIN_DURATION_MOVE;
            case ATTACK_ENTITY -> MIN_DURATION_ATTACK;
            case EAT -> MIN_DURATION_EAT;
            case FLEE -> MIN_DURATION_FLEE;
            // nextInt(5) adds 0 to 4 ticks, so explore lasts 15 to 19 ticks and idle 5 to 9, which
            // keeps consecutive restarts from lining up.
            case EXPLORE -> MIN_DURATION_EXPLORE + RANDOM.nextInt(5);
            case BREAK_BLOCK, PLACE_BLOCK -> 2;
            case IDLE -> MIN_DURATION_DEFAULT + RANDOM.nextInt(5);
            default -> MIN_DURATION_DEFAULT;
        };
        // remainingTicks, not ActiveAction.isFinished, decides completion, because only
        // remainingTicks receives the +2 extension.
        remainingTicks = minDuration;

        // Create active action
        currentAction = new ActiveAction(intent, minDuration);
        lastIntent = intent;

        LOGGER.debug("ActionScheduler: Started action {} for {} ticks", intent.getType(), minDuration);
    }

    /**
     * Tick the scheduler - called every tick during execution.
     * @return true if the action is finished or no action is active
     */
    public boolean tick(BotEntity bot) {
        if (currentAction == null) {
            return true; // No action = keep planning
        }

        // Decrement before the check: a 3-tick attack started now reports finished on the third
        // tick call.
        remainingTicks--;
        currentAction.tick();

        // Check if action is complete
        boolean finished = isFinished();
        if (finished) {
            LOGGER.debug("ActionScheduler: Action finished.");
        }

        return finished;
    }

    /**
     * Check if current action is finished (duration elapsed).
     */
    public boolean isFinished() {
        // True with no action, so a freshly built or interrupted scheduler always accepts a new
        // intent.
        return currentAction == null || remainingTicks <= 0;
    }

    /**
     * Get the currently active action.
     */
    public ActionIntent getCurrent() {
        // Falls back to IDLE instead of null so callers can switch on the type without a null
        // check; use getCurrentOrNull to tell "nothing running" apart.
        return currentAction != null ? currentAction.getIntent() : ActionIntent.IDLE;
    }

    /**
     * Get current action or null if none.
     */
    public ActionIntent getCurrentOrNull() {
        return currentAction != null ? currentAction.getIntent() : null;
    }

    /**
     * Force interrupt current action immediately.
     */
    public void forceInterrupt() {
        if (currentAction != null) {
            LOGGER.debug("ActionScheduler: Force interrupt!");
            // lastIntent is kept, so a later start with the same type still goes through the
            // same-type check, but isFinished is now true, so it restarts fully.
            currentAction = null;
            remainingTicks = 0;
        }
    }

    /**
     * Check if we should interrupt for urgent threat.
     * Interrupt allowed when: health low AND threat very close
     */
    public boolean shouldInterrupt(BotEntity bot, PerceptionSystem.PerceptionResult perception) {
        if (perception == null || perception.nearbyEntities == null) {
            return false;
        }

        // Check for close threats (< 5 blocks)
        for (LivingEntity entity : perception.nearbyEntities) {
            if (entity == null || !entity.m_6084_()) continue;

            // A true distance, not squared, so the 5.0 and 3.0 thresholds are in blocks.
            double dist = entity.m_20270_(bot);
            if (dist < 5.0) {
                // Close enemy - check health
                if (perception.bodyState != null) {
                    // A maxHealth of 0 gives NaN or infinity here; NaN fails the < 0.5 test, so no
                    // interrupt follows.
                    float healthRatio = perception.bodyState.health / 
                                       perception.bodyState.maxHealth;
                    
                    // Both conditions must hold: for example 8 of 20 health (0.4) at 2.5 blocks
                    // interrupts, while the same health at 4 blocks does not.
                    if (healthRatio < 0.5f && dist < 3.0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Get minimum duration for an action type.
     */
    private int getMinDurationForType(ActionIntent.Type type) {
        // Fixed values without the random spread that start applies to explore and idle; break and
        // place fall to the default 5 here, but start gives them 2.
        return switch (type) {
            case MOVE_TO_TARGET -> MIN_DURATION_MOVE;
            case ATTACK_ENTITY -> MIN_DURATION_ATTACK;
            case EAT -> MIN_DURATION_EAT;
            case FLEE -> MIN_DURATION_FLEE;
            case EXPLORE -> MIN_DURATION_EXPLORE;
            case IDLE -> MIN_DURATION_DEFAULT;
            default -> MIN_DURATION_DEFAULT;
        };
    }

    /**
     * Represents an active action with duration.
     */
    private static class ActiveAction {
        private final ActionIntent intent;
        private final int totalDuration;
        private int elapsedTicks;

        public ActiveAction(ActionIntent intent, int totalDuration) {
            this.intent = intent;
            this.totalDuration = totalDuration;
            this.elapsedTicks = 0;
        }

        public void tick() {
            elapsedTicks++;
        }

        public ActionIntent getIntent() {
            return intent;
        }

        public boolean isFinished() {
            // Counts ticks against the starting duration only; it ignores extensions added in
            // ActionScheduler.start.
            return elapsedTicks >= totalDuration;
        }
    }
}
