/*
 * Keeps a competency score in [0,1] for each of five skills, starting at fixed values, and turns
 * it into a multiplier for action scoring. Every intent type is mapped to one skill by skillFor,
 * which both recordOutcome and actionBias go through.
 */
package com.fenlerel.core;

import com.fenlerel.action.ActionIntent;

import java.util.EnumMap;
import java.util.Map;

/**
 * SkillSystem keeps coarse learned competency scores.  These scores feed back
 * into action scoring so bots slowly become faster at activities they succeed
 * at and avoid tasks that repeatedly fail.
 */
public class SkillSystem {

    public enum Skill {
        NAVIGATION,
        BUILDING,
        COMBAT,
        FORAGING,
        SURVIVAL
    }

    private final Map<Skill, Float> levels = new EnumMap<>(Skill.class);

    public SkillSystem() {
        levels.put(Skill.NAVIGATION, 0.45f);
        levels.put(Skill.BUILDING, 0.35f);
        levels.put(Skill.COMBAT, 0.25f);
        levels.put(Skill.FORAGING, 0.40f);
        levels.put(Skill.SURVIVAL, 0.50f);
    }

    public float get(Skill skill) {
        return levels.getOrDefault(skill, 0.25f);
    }

    public void recordOutcome(ActionIntent intent, boolean success, float importance) {
        if (intent == null) return;
        Skill skill = skillFor(intent.getType());
        // A success adds 0.015 and a failure subtracts 0.006, both scaled by importance floored at
        // 0.1; for example, a success with importance 0 still adds 0.0015.
        float delta = (success ? 0.015f : -0.006f) * Math.max(0.1f, importance);
        levels.put(skill, clamp(get(skill) + delta));
    }

    public float actionBias(ActionIntent intent) {
        if (intent == null) return 1.0f;
        float s = get(skillFor(intent.getType()));
        // Maps a score of 0..1 linearly onto 0.75..1.25; the starting COMBAT score of 0.25 gives
        // 0.875.
        return 0.75f + s * 0.5f;
    }

    public Skill skillFor(ActionIntent.Type type) {
        if (type == null) return Skill.SURVIVAL;
        return switch (type) {
            case MOVE_FORWARD, MOVE_BACKWARD, MOVE_LEFT, MOVE_RIGHT, MOVE_TO_TARGET,
                 EXPLORE, FLEE -> Skill.NAVIGATION;
            case PLACE_BLOCK, BREAK_BLOCK, BUILD_PHASE -> Skill.BUILDING;
            case ATTACK_ENTITY -> Skill.COMBAT;
            case EAT, USE_ITEM -> Skill.FORAGING;
            // Any type not listed, like a null type, counts toward SURVIVAL.
            default -> Skill.SURVIVAL;
        };
    }

    private float clamp(float x) {
        return Math.max(0.0f, Math.min(1.0f, x));
    }
}
