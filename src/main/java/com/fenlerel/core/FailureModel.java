/*
 * Estimates how likely an intent is to succeed from the skill tied to its type, minus penalties
 * for danger, low health and being off the ground (FLEE is spared the last one), and turns that
 * estimate into a weight multiplier.
 */
package com.fenlerel.core;

import com.fenlerel.action.ActionIntent;
import com.fenlerel.world.WorldState;

public class FailureModel {
    private FailureModel() {
    }

    public static float estimateSuccess(ActionIntent intent, SkillSystem skills, WorldState world) {
        if (intent == null || skills == null) {
            return 0.5F;
        }

        // With a skill value of 0.5 the base is 0.45 + 0.225 = 0.675 before world penalties.
        float base = 0.45F + skills.get(skills.skillFor(intent.getType())) * 0.45F;
        if (world != null) {
            base -= world.dangerScore * 0.25F;
            if (world.healthRatio < 0.35F) {
                base -= 0.15F;
            }
            if (!world.onGround && intent.getType() != ActionIntent.Type.FLEE) {
                base -= 0.10F;
            }
        }

        return clamp(base, 0.05F, 0.98F);
    }

    public static double weightMultiplier(ActionIntent intent, SkillSystem skills, WorldState world) {
        float success = estimateSuccess(intent, skills, world);
        // Success is clamped to [0.05, 0.98], so the multiplier spans 0.55 to 1.48: a likely
        // action is boosted and an unlikely one roughly halved.
        return 0.5D + success;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
