package com.fenlerel.core;

import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionSystem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * FENLEREL Motivation System.
 *
 * Converts hunger, proximity of threats, and curiosity into a motivation vector.
 * Each component of the vector is in [0 .. 1].
 *
 * MotivationVector.hunger   — how hungry / food-starved
 * MotivationVector.safety   — how safe the bot currently feels (LOW = dangerous)
 * MotivationVector.curiosity — desire to explore
 */
public class MotivationSystem {

    // ── Vector ──────────────────────────────────────────────────

    public static class MotivationVector {
        /** 0 = full ... 1 = starving */
        public float hunger;
        /** 0 = deeply threatened ... 1 = no threats nearby */
        public float safety;
        /** 0 = bored ... 1 = very curious */
        public float curiosity;

        /**
         * Values are stored as given; compute clamps them first.
         */
        public MotivationVector(float hunger, float safety, float curiosity) {
            this.hunger    = hunger;
            this.safety    = safety;
            this.curiosity = curiosity;
        }
    }

    // ── Computation ─────────────────────────────────────────────

    public static MotivationVector compute(BotEntity bot, PerceptionSystem.PerceptionResult perception) {
        // ── Hunger ──────────────────────────────────────────────
        // food level: 0 = starving ... 20 = full
        float hunger = 1f - Math.max(0, Math.min(20, bot.m_36324_().m_38702_())) / 20f;

        // ── Safety ──────────────────────────────────────────────
        // Only mobs targeting the bot reduce safety, more so the closer they are.
        float safety = 1f;
        
        // Entities not targeting the bot never lower safety, however hostile.
        for (LivingEntity e : perception.nearbyEntities) {
            if (e == null || !e.m_6084_()) continue;
            
            // Check if entity is targeting us (for any reason)
            boolean isTargetingMe = false;
            if (e instanceof Mob m) {
                // Only Mobs can target; other entities are ignored.
                isTargetingMe = (m.m_5448_() == bot);
            }
            
            if (isTargetingMe) {
                double dist = bot.m_20270_(e);
                // Linear falloff to zero at 16 blocks; e.g. 4 blocks away removes 0.75.
                float threat = (float) Math.max(0, 1.0 - dist / 16.0);
                safety -= threat;
            }
        }
        // Several close attackers can push safety below 0; clamped back to 0..1.
        safety = Math.max(0f, Math.min(1f, safety));

        // ── Curiosity ───────────────────────────────────────────
        // Constant low curiosity
        float curiosity = 0.3f; 

        return new MotivationVector(hunger, safety, curiosity);
    }
}
