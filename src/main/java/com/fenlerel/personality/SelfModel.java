package com.fenlerel.personality;

import com.mojang.logging.LogUtils;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

/**
 * Self-model with adaptive behavioral traits.
 * Traits update based on outcomes — the bot develops a "personality" over time.
 * Records successes and failures per action type.
 */
public class SelfModel {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Core personality traits (0 to 1 scale)
    public float aggression;
    public float curiosity;
    public float riskTolerance;
    public float diligence;
    public float sociability;

    // Emergent state
    public float confidence;      // 0 to 1 — grows with success, shrinks with failure
    public float stress;          // 0 to 1 — grows with danger/failure
    public float boredom;         // 0 to 1 — grows with repetition

    // Action outcome tracking
    private final Map<String, Integer> successCounts = new HashMap<>();
    private final Map<String, Integer> failureCounts = new HashMap<>();

    // Behavioral momentum
    private String lastActionType = null;
    private int consecutiveSameActions = 0;

    /**
     * Defaults are neutral traits with no stress or boredom; the success and failure counts start
     * empty.
     */
    public SelfModel() {
        this.aggression = 0.5f;
        this.curiosity = 0.5f;
        this.riskTolerance = 0.5f;
        this.diligence = 0.5f;
        this.sociability = 0.5f;
        this.confidence = 0.5f;
        this.stress = 0.0f;
        this.boredom = 0.0f;
    }

    public SelfModel(float aggressiveness, float curiosity, float risk, float diligence, float social) {
        initialize(aggressiveness, curiosity, risk, diligence, social);
    }

    /**
     * Initialize traits and reset emergent state.
     */
    public void initialize(float aggressiveness, float curiosity, float risk, float diligence, float social) {
        // Inputs outside 0 to 1 are clamped rather than rejected.
        this.aggression = clamp(aggressiveness);
        this.curiosity = clamp(curiosity);
        this.riskTolerance = clamp(risk);
        this.diligence = clamp(diligence);
        this.sociability = clamp(social);
        // Emergent state is reset but success and failure counts are kept.
        this.confidence = 0.5f;
        this.stress = 0.0f;
        this.boredom = 0.0f;
    }

    /**
     * Compute action bias based on personality traits.
     * Returns a multiplier (0 to 2) to apply to action priority.
     */
    public double computeActionBias(ActionIntent.Type type) {
        // A null type gets the neutral multiplier 1.0.
        if (type == null) return 1.0;

        // Each action type gets biased by different traits
        return switch (type) {
            // With traits in 0 to 1 this gives 0.5 to 1.5; IDLE sits below that range at 0.2, and
            // FLEE is the mirror of ATTACK, so aggression 0.8 yields attack 1.3 and flee 0.7.
            case ATTACK_ENTITY -> 0.5 + aggression; // aggressive bots attack more
            case EXPLORE -> 0.5 + curiosity; // curious bots explore more
            case MOVE_TO_TARGET -> 0.5 + diligence; // diligent bots follow through
            case FLEE -> 1.5 - aggression; // less aggressive = more likely to flee
            case IDLE -> 0.2f; // idling is discouraged
            case EAT -> 1.0;
            default -> 1.0;
        };
    }

    /**
     * Record a successful action outcome.
     */
    public void updateAfterSuccess(String actionType, float successImportance) {
        // Failures move confidence 1.5 times and stress 4 times as much per unit importance as
        // successes do.
        confidence = Math.min(1.0f, confidence + successImportance * 0.1f);
        stress = Math.max(0.0f, stress - successImportance * 0.05f);
        successCounts.merge(actionType, 1, Integer::sum);

        // Confidence-based personality drift
        if ("ATTACK".equals(actionType)) {
            aggression = Math.min(1.0f, aggression + 0.005f);
        } else if ("EXPLORE".equals(actionType)) {
            curiosity = Math.min(1.0f, curiosity + 0.005f);
        }
        LOGGER.debug("SelfModel: Success on {}, confidence={}", actionType, confidence);
    }

    /**
     * Record a failed action outcome.
     */
    public void updateAfterFailure(String actionType, float failureImportance) {
        confidence = Math.max(0.0f, confidence - failureImportance * 0.15f);
        stress = Math.min(1.0f, stress + failureImportance * 0.2f);
        failureCounts.merge(actionType, 1, Integer::sum);

        // Failures make bots more cautious
        riskTolerance = Math.max(0.0f, riskTolerance - 0.01f);
        LOGGER.debug("SelfModel: Failure on {}, confidence={}", actionType, confidence);
    }

    /**
     * Update stress and boredom over time from perception + body state.
     * Called per tick.
     */
    public void tick(BotEntity bot, PerceptionSystem.PerceptionResult perception) {
        if (perception == null || perception.bodyState == null) return;

        // Stress from health and danger
        float healthRatio = perception.bodyState.health / perception.bodyState.maxHealth;
        boolean inDanger = false;
        if (perception.nearbyEntities != null) {
            for (LivingEntity e : perception.nearbyEntities) {
                // Any non-null nearby entity within 10 blocks counts as danger, with no check of
                // hostility.
                if (e != null && bot.m_20270_(e) < 10.0) { inDanger = true; break; }
            }
        }

        // Health between 0.4 and 0.6 with no danger leaves stress unchanged.
        if (inDanger || healthRatio < 0.4f) {
            stress = Math.min(1.0f, stress + 0.002f);
        } else if (healthRatio > 0.6f) {
            stress = Math.max(0.0f, stress - 0.001f);
        }

        // Boredom from repetitive actions
        String currentAction = getCurrentActionType(perception);
        if (currentAction != null && currentAction.equals(lastActionType)) {
            consecutiveSameActions++;
            // At 20 ticks per second, 60 ticks is 3 seconds.
            if (consecutiveSameActions > 60) { // >3 seconds of same action
                boredom = Math.min(1.0f, boredom + 0.001f);
            }
        } else {
            consecutiveSameActions = 0;
            boredom = Math.max(0.0f, boredom - 0.002f);
        }
        // Stored after comparison so the next tick compares against this one.
        lastActionType = currentAction;
    }

    private String getCurrentActionType(PerceptionSystem.PerceptionResult perception) {
        // Action type is not yet derived from perception
        return "UNKNOWN";
    }

    private float clamp(float v) {
        return Math.max(0.0f, Math.min(1.0f, v));
    }

    // ---- Getters ----
    public float getAggression() { return aggression; }
    public float getCuriosity() { return curiosity; }
    public float getRiskTolerance() { return riskTolerance; }
    public float getDiligence() { return diligence; }
    public float getSociability() { return sociability; }
    public float getConfidence() { return confidence; }
    public float getStress() { return stress; }
    public float getBoredom() { return boredom; }
    public int getSuccessCount(String actionType) { return successCounts.getOrDefault(actionType, 0); }
    public int getFailureCount(String actionType) { return failureCounts.getOrDefault(actionType, 0); }

    @Override
    public String toString() {
        return String.format("SelfModel[a=%.2f c=%.2f r=%.2f d=%.2f s=%.2f conf=%.2f str=%.2f bor=%.2f]",
            aggression, curiosity, riskTolerance, diligence, sociability, confidence, stress, boredom);
    }
}
