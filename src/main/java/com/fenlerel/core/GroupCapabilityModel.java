package com.fenlerel.core;

import com.fenlerel.ai.AttachedMobController;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * FENLEREL Group Capability Model.
 *
 * Scans nearby entities to assess how strong the bot's allied group is vs local threats.
 * The result is an immutable snapshot.
 */
public class GroupCapabilityModel {

    /** Whether the bot's group is likely to win a fight right now. */
    public enum GroupState { DOMINANT, CONTESTED, VULNERABLE, ALONE }

    /**
     * Starts at the bot's own health ratio; allies add their ratio, or 1.25 times it when
     * attached.
     */
    public final float alliedStrength;   // own health ratio plus nearby allies × health factor
    public final float threatStrength;   // summed health ratios of hostile neighbours
    /**
     * Computed in the constructor, so the threat offset of 0.1 keeps it finite when no threat is
     * present.
     */
    public final float strengthRatio;    // allied / (threat + 0.1)
    public final float groupMorale;      // 0..1 — mean health of nearby allies
    public final int   allyCount;
    public final GroupState state;

    // ── ALONE singleton (safe default) ──────────────────────────
    public static final GroupCapabilityModel ALONE =
        new GroupCapabilityModel(1.0f, 0.0f, 1.0f, 0);

    /**
     * Package-private: outside code gets instances only from assess or the ALONE constant.
     */
    GroupCapabilityModel(float allied, float threat, float morale, int allies) {
        this.alliedStrength  = allied;
        this.threatStrength  = threat;
        // With zero threat the ratio is allied × 10, e.g. 1.0 alone gives 10.0.
        this.strengthRatio   = allied / (threat + 0.1f);
        this.groupMorale     = morale;
        this.allyCount       = allies;

        // Ally count wins over the ratio: with no allies the state is ALONE even when the ratio is
        // high.
        if (allies == 0)                  this.state = GroupState.ALONE;
        else if (strengthRatio > 1.4f)    this.state = GroupState.DOMINANT;
        else if (strengthRatio < 0.5f)    this.state = GroupState.VULNERABLE;
        else                              this.state = GroupState.CONTESTED;
    }

    public boolean isDominant()    { return state == GroupState.DOMINANT; }
    /**
     * ALONE counts as vulnerable here, so callers checking this treat a lone bot as weak.
     */
    public boolean isVulnerable()  { return state == GroupState.VULNERABLE || state == GroupState.ALONE; }

    // ── Assessment ───────────────────────────────────────────────

    /**
     * Scans entities within {@code radius} of {@code self} and computes capability.
     */
    public static GroupCapabilityModel assess(LivingEntity self, float radius, Level level) {
        // Box grows the bot's bounding box by radius on every side, so the scan is a cube, not a
        // sphere.
        AABB box = self.m_20191_().m_82400_(radius);
        // Assumes max health is non-zero; a zero max would give NaN or infinity.
        float allied = self.m_21223_() / self.m_21233_();  // bot's own standing
        float threat = 0f;
        float moraleSum = 0f;
        int allies = 0;

        for (LivingEntity other : level.m_45976_(LivingEntity.class, box)) {
            // Skips the bot itself and dead entities so neither adds to either side.
            if (other == self || !other.m_6084_()) continue;
            float hr = other.m_21223_() / other.m_21233_();

            // Ally is tested first, so an entity that is both ally and threat counts only as an
            // ally.
            if (isAlly(other, self)) {
                // Attached mobs count for extra effective strength
                float attachedBonus = other instanceof Mob m
                    && AttachedMobController.isAttached(m) ? 0.25f : 0f;
                // Example: an attached ally at half health adds 0.5 × 1.25 = 0.625.
                allied += hr * (1f + attachedBonus);
                // Morale uses the raw ratio, without the attached bonus.
                moraleSum += hr;
                allies++;
            } else if (isThreat(other, self)) {
                threat += hr;
            }
        }

        // Zero allies gives morale 0 and avoids a divide by zero.
        float morale = allies > 0 ? moraleSum / allies : 0f;
        return new GroupCapabilityModel(allied, threat, morale, allies);
    }

    // ── Helpers ──────────────────────────────────────────────────

    private static boolean isAlly(LivingEntity other, LivingEntity self) {
        // Players are never allies to bots
        if (other instanceof Player) return false;
        // Same entity type: treat as same species
        if (other.m_6095_() == self.m_6095_()) return true;
        // Two attached mobs are allies
        if (other instanceof Mob om && self instanceof Mob sm) {
            // Both sides must be attached; either alone is not enough.
            return AttachedMobController.isAttached(om) && AttachedMobController.isAttached(sm);
        }
        return false;
    }

    private static boolean isThreat(LivingEntity other, LivingEntity self) {
        if (other instanceof Enemy) return true;
        // Players in the mode tested by m_7500_ are not threats.
        if (other instanceof Player p && !p.m_7500_()) return true;
        // Any mob with direct aggro toward self
        if (other instanceof Mob m && m.m_5448_() == self) return true;
        return false;
    }
}
