package com.fenlerel.core;

import com.mojang.logging.LogUtils;
import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.body.BotEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * StabilityGovernor — Guard-rail system for the ActionField pipeline.
 * <p>
 * Guards against:
 * <ul>
 *   <li>Unstable learning (chaos without structure)</li>
 *   <li>Loop behaviours (A → B → A)</li>
 *   <li>Agents refuse to move (panic feedback loop)</li>
 *   <li>Agents show no initiative</li>
 *   <li>Disconnected behaviours (conflict resolution)</li>
 * </ul>
 * <p>
 * Core responsibilities:
 * <ol>
 *   <li>{@link #evaluate} — full pipeline evaluation each tick</li>
 *   <li>{@link #injectExploration} — forces entropy to prevent premature convergence</li>
 *   <li>{@link #checkAntiLoop} — detects repeated action sequences</li>
 *   <li>{@link #injectRandomMovement} — breaks detected loops</li>
 *   <li>{@link #injectAntiPanic} — emergency unblock when agent refuses to move</li>
 * </ol>
 *
 * @see ActionField
 */
public class StabilityGovernor {

    private static final Logger LOGGER = LogUtils.getLogger();

    // --- Entropy target: keep the field from collapsing to one action ---
    private static final double ENTROPY_THRESHOLD = 0.3;

    // --- Anti-stuck: span, in blocks on each horizontal axis, of the unblocking move's random target ---
    private static final double ANTI_PANIC_DISTANCE = 30.0;
    /**
     * Compared as a squared length so the check needs no square root; this means net travel under
     * 0.1 blocks across the window.
     */
    private static final double MOVEMENT_STUCK_THRESHOLD = 0.1;
    private static final int MOVEMENT_HISTORY_SIZE = 20;

    // --- Anti-loop ---
    private static final int LOOP_DETECTION_LENGTH = 6; // check last N actions for patterns

    // --- Idle detection ---
    private static final int IDLE_PANIC_THRESHOLD = 120; // ticks of no movement

    // --- State ---
    /** Sequence of recently-executed action type names */
    private final List<String> lastActions = new ArrayList<>();
    private final List<Vec3> positionHistory = new ArrayList<>();
    private int idleTickCount = 0;
    private int urgencyBoostCooldown = 0;

    // =========================================================================
    // Core pipeline
    // =========================================================================

    /**
     * Full pipeline evaluation, called each tick.
     * <ol>
     *   <li>Calculate entropy → inject exploration if too low</li>
     *   <li>Check anti-loop → randomise if detected</li>
     *   <li>Anti-panic → emergency unblock if agent stuck too long</li>
     *   <li>Conflict resolution → resolve clashes between combat + flee</li>
     * </ol>
     *
     * @param field The ActionField to evaluate and mutate
     * @param bot   The BotEntity to check state against
     * @return The (possibly mutated) ActionField
     */
    public ActionField evaluate(ActionField field, BotEntity bot) {
        // A null field is handed back unchanged as null.
        if (field == null || field.isEmpty()) return field;

        // 1. Entropy check — prevent premature convergence
        double entropy = calculateEntropy(field);
        if (entropy < ENTROPY_THRESHOLD) {
            injectExploration(field, 0.3);
        }

        // 2. Anti-loop detection
        if (checkAntiLoop(lastActions)) {
            LOGGER.debug("StabilityGovernor: Anti-loop triggered!");
            injectRandomMovement(field, bot);
        }

        // 3. Anti-panic / stuck detection
        if (positionHistory.size() >= MOVEMENT_HISTORY_SIZE) {
            // The deltas telescope, so this sum equals the last position minus the first; a bot
            // that wanders and comes back still counts as stuck.
            Vec3 sumDelta = Vec3.f_82478_;
            for (int i = 1; i < positionHistory.size(); i++) {
                sumDelta = sumDelta.m_82549_(positionHistory.get(i).m_82546_(positionHistory.get(i - 1)));
            }
            boolean isStuck = sumDelta.m_82556_() < MOVEMENT_STUCK_THRESHOLD * MOVEMENT_STUCK_THRESHOLD;

            if (isStuck) {
                idleTickCount++;
                if (idleTickCount > IDLE_PANIC_THRESHOLD) {
                    injectAntiPanic(field, bot);
                    // Resetting after the panic move means another one needs a further 121 stuck
                    // ticks.
                    idleTickCount = 0;
                } else if (idleTickCount > IDLE_PANIC_THRESHOLD / 2) {
                    // Stuck ticks 61 to 120 try a boost each tick, but the cooldown limits it to
                    // one every 30 ticks.
                    urgencyBoost(field);
                }
            } else {
                // Moving bots lose idle count twice as fast as stuck ones gain it, floored at 0.
                idleTickCount = Math.max(0, idleTickCount - 2);
            }
        }

        // Update position history
        updatePositionHistory(bot);

        // 4. Conflict resolution
        resolveConflicts(field, bot);

        // 5. Decay cooldowns
        if (urgencyBoostCooldown > 0) urgencyBoostCooldown--;

        return field;
    }

    /**
     * Inject a small exploration intent to increase entropy.
     * Prevents the field from collapsing to a single dominant action.
     *
     * @param field  The ActionField to mutate
     * @param amount Weight to add for the exploration intent
     */
    public void injectExploration(ActionField field, double amount) {
        if (field == null) return;
        field.add(ActionIntent.EXPLORE, amount);
        LOGGER.debug("StabilityGovernor: Injected exploration amount={}", amount);
    }

    /**
     * Check last actions for repeated patterns (loop detector).
     * <p>
     * Detects:
     * <ul>
     *   <li>Direct oscillation: A → B → A → B</li>
     *   <li>Repeated pattern length 3: A → B → C → A → B → C</li>
     * </ul>
     *
     * @param lastActions The action history
     * @return true if a loop was detected
     */
    public boolean checkAntiLoop(List<String> lastActions) {
        // Fewer than 4 entries cannot form an oscillation, so short histories never count as
        // loops.
        if (lastActions.size() < 4) return false;

        int n = lastActions.size();

        // Check for oscillation: [x] [y] [x] [y] (last 4 entries)
        String a1 = lastActions.get(n - 4);
        String a2 = lastActions.get(n - 3);
        // The a1 != a2 check stops a single action repeated four times from being reported as
        // an oscillation.
        if (a1.equals(lastActions.get(n - 2)) && a2.equals(lastActions.get(n - 1)) && !a1.equals(a2)) {
            return true;
        }

        // Check for length-3 repeated pattern
        if (n >= LOOP_DETECTION_LENGTH) {
            // Compares the two halves of the last six actions; a run of six identical actions
            // is a sustained action, not a loop.
            List<String> sub = lastActions.subList(n - LOOP_DETECTION_LENGTH, n - 3);
            List<String> sub2 = lastActions.subList(n - 3, n);
            if (sub.equals(sub2) && !sub2.stream().allMatch(sub2.get(0)::equals)) return true;
        }

        return false;
    }

    /**
     * Register an action in the history.
     * Must be called after executing each action.
     *
     * @param action The ActionIntent that was executed
     */
    public void registerAction(ActionIntent action) {
        if (action == null) return;
        lastActions.add(action.getType().name());
        // The history holds at most 12 entries, well above the 6 the loop check reads.
        if (lastActions.size() > 12) {
            lastActions.remove(0);
        }
    }

    /**
     * Reset history (call after death/respawn).
     */
    public void resetHistory() {
        lastActions.clear();
        positionHistory.clear();
        // urgencyBoostCooldown is not reset here, so a pending cooldown outlasts a respawn.
        idleTickCount = 0;
    }

    // =========================================================================
    // Entropy
    // =========================================================================

    /**
     * Calculate Shannon entropy of the action field weight distribution.
     * Higher entropy = more even distribution = more creative/exploratory.
     *
     * @param field The ActionField
     * @return Entropy value (0.0 = fully deterministic, ~2.3 = 10 equal options)
     */
    private double calculateEntropy(ActionField field) {
        if (field.isEmpty()) return 0.0;
        double entropy = 0.0;
        // The positive weights are normalised to probabilities first.
        double total = field.getWeights().values().stream().mapToDouble(w -> Math.max(0.0, w)).sum();
        for (double w : field.getWeights().values()) {
            if (w > 0.0) {
                double p = w / total;
                entropy -= p * Math.log(p);
            }
        }
        return entropy;
    }

    // =========================================================================
    // Anti-loop
    // =========================================================================

    /**
     * Inject a random break-loop movement intent.
     *
     * @param field The ActionField
     * @param bot   The bot entity
     */
    private void injectRandomMovement(ActionField field, BotEntity bot) {
        Vec3 randomTarget = bot.m_20182_().m_82520_(
            (Math.random() - 0.5) * 30,
            0,
            (Math.random() - 0.5) * 30
        );
        // The target is a random point up to 15 blocks away on each horizontal axis at the same
        // height, added at weight 0.6.
        field.add(ActionIntent.moveTo(randomTarget), 0.6);
        LOGGER.debug("StabilityGovernor: Injecting random movement to break loop.");
    }

    // =========================================================================
    // Anti-panic
    // =========================================================================

    /**
     * Emergency unblock: inject a heavily weighted move to a random nearby target.
     * Applied when the agent has not moved for too many ticks.
     *
     * @param field The ActionField
     * @param bot   The bot entity
     */
    private void injectAntiPanic(ActionField field, BotEntity bot) {
        Vec3 randomTarget = bot.m_20182_().m_82520_(
            (Math.random() - 0.5) * ANTI_PANIC_DISTANCE,
            0,
            (Math.random() - 0.5) * ANTI_PANIC_DISTANCE
        );
        // Weight 2.0 is over three times the loop-break weight, so this move usually dominates the
        // field.
        field.add(ActionIntent.moveTo(randomTarget), 2.0); // massive priority boost
        LOGGER.debug("StabilityGovernor: Anti-panic injection! Bot has been stuck.");
    }

    /**
     * Moderate urgency: scale up all current action weights by 2.5×.
     * Gradual urgency buildup before full panic injection.
     *
     * @param field The ActionField
     */
    private void urgencyBoost(ActionField field) {
        if (urgencyBoostCooldown > 0) return;

        // Scale up all current weights
        for (Map.Entry<ActionIntent, Double> entry : new ArrayList<>(field.getWeights().entrySet())) {
            // The +0.1 raises even zero weights, so every intent ends up at least 0.1.
            field.set(entry.getKey(), entry.getValue() * 2.5 + 0.1);
        }
        urgencyBoostCooldown = 30; // avoid re-triggering too often
        LOGGER.debug("StabilityGovernor: Applied urgency boost.");
    }

    // =========================================================================
    // Position tracking
    // =========================================================================

    private void updatePositionHistory(BotEntity bot) {
        positionHistory.add(bot.m_20182_());
        if (positionHistory.size() > MOVEMENT_HISTORY_SIZE) {
            positionHistory.remove(0);
        }
    }

    // =========================================================================
    // Conflict resolution
    // =========================================================================

    /**
     * Resolve conflicting actions (e.g., ATTACK + FLEE both high).
     * <p>
     * If HP is low (&lt;40%), flee wins; otherwise attack wins.
     *
     * @param field The ActionField
     * @param bot   The bot entity
     */
    private void resolveConflicts(ActionField field, BotEntity bot) {
        double attackWeight = 0.0;
        double fleeWeight   = 0.0;
        ActionIntent attackIntent = null;
        ActionIntent fleeIntent   = null;

        // If there are several attack or flee intents, only the last one seen of each type is
        // used.
        for (Map.Entry<ActionIntent, Double> entry : field.getWeights().entrySet()) {
            ActionIntent.Type t = entry.getKey().getType();
            if (t == ActionIntent.Type.ATTACK_ENTITY) {
                attackWeight = entry.getValue();
                attackIntent = entry.getKey();
            } else if (t == ActionIntent.Type.FLEE) {
                fleeWeight = entry.getValue();
                fleeIntent = entry.getKey();
            }
        }

        if (attackIntent == null || fleeIntent == null) return;
        if (!(attackWeight > 0.1 && fleeWeight > 0.1)) return; // no real conflict

        // Conflict detected — resolve based on HP
        float hpRatio = bot.m_21223_() / bot.m_21233_();
        if (hpRatio < 0.4f) {
            // Low HP → flee takes priority
            field.set(attackIntent, 0.05);
            field.set(fleeIntent, fleeWeight + 0.4);
            LOGGER.debug("StabilityGovernor: Conflict resolved to FLEE (low HP)");
        } else {
            // High HP → attack takes priority
            field.set(fleeIntent, 0.05);
            field.set(attackIntent, attackWeight + 0.4);
            LOGGER.debug("StabilityGovernor: Conflict resolved to ATTACK (high HP)");
        }
    }
}
