package com.fenlerel.core;

import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.social.SpeciesMind;

/**
 * RoleSystem — passively assigns a behavioral role each Mind tick
 * based on current personality and social state. The role biases which
 * intents the Resolver favours.
 *
 * <p>No role is hard-assigned; it emerges from the current vector state.
 */
public class RoleSystem {

    public enum Role {
        LEADER,     // high conf + aggression → decides for group
        SCOUT,      // curiosity + low fear → explores and reports
        ATTACKER,   // aggression + adrenaline → hunts threats
        DEFENDER,   // sociability + aggression, near allies
        FOLLOWER    // default
    }

    private RoleSystem() {}

    /**
     * Assess the best role for this Mind right now.
     */
    public static Role assess(MindContext ctx, SpeciesMind mind) {
        float c   = ctx.confidence;
        float ag  = ctx.aggressionTrait;
        float cur = ctx.curiosityTrait;
        float fear= ctx.fear;
        float soc = ctx.sociability;
        float adr = ctx.adrenaline;
        float hp  = ctx.healthRatio;
        int allies = ctx.group.allyCount;

        // Checks run in order and the first match wins, so a bot that qualifies as both LEADER and
        // ATTACKER is always LEADER; reordering these lines changes which roles appear.
        if (c > 0.65f && ag > 0.45f && fear < 0.3f) return Role.LEADER;
        // Scouting is only chosen with fewer than 3 allies, so a curious bot in a larger group
        // falls through to the later roles.
        if (cur > 0.60f && fear < 0.25f && allies < 3) return Role.SCOUT;
        if (ag > 0.60f && adr > 0.40f) return Role.ATTACKER;
        // DEFENDER needs at least one ally and more than 60% health; a lone or badly hurt bot
        // becomes FOLLOWER instead.
        if (soc > 0.55f && ag > 0.30f && hp > 0.60f && allies > 0) return Role.DEFENDER;
        return Role.FOLLOWER;
    }

    /**
     * Bias the action field based on the assessed role.
     * Called each Mind tick after field generation.
     */
    public static void applyRoleBias(ActionField field, Role role, MindContext ctx) {
        switch (role) {
            case LEADER -> {
                // Leaders repel idle, strongly commit to attack
                if (ctx.group.isDominant() && ctx.nearestThreat != null) {
                    field.add(ActionIntent.attackEntity(ctx.nearestThreat), 0.6);
                }
                // Halves the idle weight but keeps a floor of 0.01, so idle stays present in the
                // field rather than dropping to zero.
                field.set(ActionIntent.IDLE, Math.max(0.01,
                    field.getWeight(ActionIntent.IDLE) * 0.5));
            }
            case SCOUT -> {
                field.add(ActionIntent.EXPLORE, 0.5);
            }
            case ATTACKER -> {
                if (ctx.nearestThreat != null)
                    field.add(ActionIntent.attackEntity(ctx.nearestThreat), 0.8);
            }
            case DEFENDER -> {
                if (ctx.nearestThreat != null && ctx.group.allyCount > 0)
                    field.add(ActionIntent.attackEntity(ctx.nearestThreat), 0.4);
            }
            // FOLLOWER is the fallback role, so this branch runs whenever no other role matched.
            case FOLLOWER -> {
                // Followers wait; boost whatever leading vector already has
                field.amplifyLeading(0.1f);
            }
        }
    }
}
