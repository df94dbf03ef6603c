/*
 * Builds a one-tick snapshot of the bot's situation from the bot entity, an optional perception
 * result and an optional memory system, then derives a danger score and a food score from it. The
 * body fields come from perception when its body state is present and from the bot otherwise. The
 * threat and food scans fill the nearest-target fields, and memory danger is read before the two
 * scores, which depend on all of them. Callers read the public fields and the two helper
 * predicates.
 */
package com.fenlerel.world;

import com.fenlerel.body.BotEntity;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.perception.PerceptionSystem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;

public class WorldState {
    public BotEntity bot;
    public Vec3 position;
    public float healthRatio;
    public float hungerNeed;
    public boolean onGround;
    public boolean inWater;
    public long dayTime;
    public boolean night;
    public boolean nightSoon;

    public LivingEntity nearestThreat;
    /**
     * Double.MAX_VALUE acts as "nothing found", so the first qualifying entity in a scan always
     * replaces it, and it stays so when there is no perception.
     */
    public double nearestThreatDistance = Double.MAX_VALUE;

    public ItemEntity nearestFood;
    public double nearestFoodDistance = Double.MAX_VALUE;

    public float dangerScore;
    public float foodScore;
    public float memoryDangerScore;

    public int visibleEntityCount;
    public int visibleItemCount;
    public int visibleBlockCount;

    public static WorldState from(BotEntity bot, PerceptionSystem.PerceptionResult perception, MemorySystem memory) {
        WorldState state = new WorldState();
        state.bot = bot;
        state.position = bot.m_20182_();
        // The modulo folds absolute game time into one day, so 37000 becomes 13000, which counts
        // as night. Night covers 13000 to 23000 inclusive, and nightSoon covers 11000 to 12999, so
        // the two never overlap.
        state.dayTime = bot.m_9236_().m_46468_() % 24000L;
        state.night = state.dayTime >= 13000L && state.dayTime <= 23000L;
        state.nightSoon = state.dayTime >= 11000L && state.dayTime < 13000L;
        state.inWater = bot.m_20069_();

        if (perception != null && perception.bodyState != null) {
            state.healthRatio = safeRatio(perception.bodyState.health, perception.bodyState.maxHealth);
            // Hunger is clamped to 0..20 and then inverted, so hunger 9 gives 1 - 9/20 = 0.55,
            // which is above the 0.45 needsFoodSoon threshold.
            state.hungerNeed = 1.0f - Math.max(0, Math.min(20, perception.bodyState.hunger)) / 20f;
            state.onGround = perception.bodyState.onGround;
        } else {
            state.healthRatio = safeRatio(bot.m_21223_(), bot.m_21233_());
            state.hungerNeed = 1.0f - Math.max(0, Math.min(20, bot.m_36324_().m_38702_())) / 20f;
            state.onGround = bot.m_20096_();
        }

        if (perception != null) {
            state.visibleEntityCount = perception.nearbyEntities != null ? perception.nearbyEntities.size() : 0;
            state.visibleItemCount = perception.nearbyItems != null ? perception.nearbyItems.size() : 0;
            state.visibleBlockCount = perception.nearbyBlocks != null ? perception.nearbyBlocks.size() : 0;
            scanThreats(state, perception);
            scanFood(state, perception);
        }

        // Both scans and the memory read must come before the scores: computeDangerScore uses
        // nearestThreat and memoryDangerScore, and computeFoodScore uses nearestFood.
        state.memoryDangerScore = memory != null ? memory.computeDangerScore(state.position) : 0f;
        state.dangerScore = computeDangerScore(state);
        state.foodScore = computeFoodScore(state);
        return state;
    }

    /**
     * A threat only counts as immediate within 6 blocks, even though any detected threat within 16
     * blocks raises dangerScore.
     */
    public boolean hasImmediateThreat() {
        return nearestThreat != null && nearestThreatDistance < 6.0;
    }

    public boolean needsFoodSoon() {
        return hungerNeed > 0.45f;
    }

    private static void scanThreats(WorldState state, PerceptionSystem.PerceptionResult perception) {
        if (perception.nearbyEntities == null) {
            return;
        }
        for (LivingEntity entity : perception.nearbyEntities) {
            if (entity == null || !entity.m_6084_()) {
                continue;
            }
            double distance = entity.m_20270_(state.bot);
            boolean threat = isThreat(entity, state.bot, distance);
            if (!threat) {
                continue;
            }
            // The strict less-than keeps the first entity seen when two are at equal distance.
            if (distance < state.nearestThreatDistance) {
                state.nearestThreat = entity;
                state.nearestThreatDistance = distance;
            }
        }
    }

    private static void scanFood(WorldState state, PerceptionSystem.PerceptionResult perception) {
        if (perception.nearbyItems == null) {
            return;
        }
        for (ItemEntity item : perception.nearbyItems) {
            // Items that are null, or whose stack fails either of the two checks, are skipped
            // before distance is measured.
            if (item == null || item.m_32055_().m_41619_()) {
                continue;
            }
            if (!item.m_32055_().m_41614_()) {
                continue;
            }
            double distance = item.m_20270_(state.bot);
            if (distance < state.nearestFoodDistance) {
                state.nearestFood = item;
                state.nearestFoodDistance = distance;
            }
        }
    }

    /**
     * An entity is a threat if it is an Enemy, if it is a Mob whose target is this bot, or if it
     * is any Mob closer than 3 blocks.
     */
    private static boolean isThreat(LivingEntity entity, BotEntity bot, double distance) {
        if (entity instanceof Enemy) {
            return true;
        }
        if (entity instanceof Mob mob && mob.m_5448_() == bot) {
            return true;
        }
        return distance < 3.0 && entity instanceof Mob;
    }

    private static float computeDangerScore(WorldState state) {
        float score = 0f;
        if (state.nearestThreat != null) {
            // A threat 4 blocks away adds 1 - 4/16 = 0.75; at 16 blocks or more it adds nothing.
            // Adding 0.40 for low health, 0.15 for night and memory 0.6 capped to 0.40 gives 1.70,
            // which is clamped to 1.
            score += Math.max(0f, 1f - (float) state.nearestThreatDistance / 16.0f);
        }
        if (state.healthRatio < 0.40f) {
            score += 0.40f;
        }
        if (state.night) {
            score += 0.15f;
        } else if (state.nightSoon) {
            score += 0.08f;
        }
        score += Math.min(0.40f, state.memoryDangerScore);
        return clamp01(score);
    }

    private static float computeFoodScore(WorldState state) {
        float score = state.hungerNeed;
        if (state.nearestFood != null) {
            // Food 8 blocks away adds 0.35 - 8/64 = 0.225, and nothing at 22.4 blocks or more.
            // With hungerNeed 0.5 the score is 0.725.
            score += Math.max(0f, 0.35f - (float) state.nearestFoodDistance / 64.0f);
        }
        return clamp01(score);
    }

    private static float safeRatio(float value, float max) {
        // A non-positive max yields 0 rather than dividing by zero or by a negative value.
        if (max <= 0f) {
            return 0f;
        }
        return clamp01(value / max);
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
