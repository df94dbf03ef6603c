/*
 * Turns a MindContext of emotions, hormones, traits, group strength, signals and memory into
 * weighted action intents in an ActionField. process hands off to computeWeights, which first
 * builds base weights for flee, attack, explore and idle. It then layers on food, night, cave,
 * signal, zone, language and homesickness terms, and finally lets adrenaline and cognitive load
 * reshape the field. The deprecated populateActionField builds a minimal MindContext from a raw
 * PerceptionResult and an optional SelfModel and runs it through the shared INSTANCE. The class
 * has no instance fields, so one instance can serve every caller.
 */
package com.fenlerel.core;

import com.mojang.logging.LogUtils;
import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.perception.PerceptionResult;
import com.fenlerel.personality.SelfModel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Decision Engine - pure weight calculation driven by fluid MindContext.
 * Weights emerge from fluid values.
 *
 * This class implements CognitiveLayer so it can be chained with other layers.
 */
public class DecisionEngine implements CognitiveLayer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Singleton instance for use in layer lists. */
    public static final DecisionEngine INSTANCE = new DecisionEngine();

    // ─── CognitiveLayer implementation ──────────────────────────────────────

    @Override
    public void process(MindContext ctx, ActionField field) {
        computeWeights(ctx, field);
    }

    // ─── Core weight calculation ─────────────────────────────────────────────

    private static void computeWeights(MindContext ctx, ActionField field) {
        GroupCapabilityModel group = ctx.group;
        // Every FLEE and attack entry below sits behind hasThreat, so none is built around a null
        // nearestThreat.
        boolean hasThreat = ctx.nearestThreat != null;

        // ── FLEE ──────────────────────────────────────────────────────────────
        double fleeWeight = 0.1;
        // Example with fear 0.6, cortisol 0.2, confidence 0.4 and strengthRatio 0.5: 0.1 + 0.27 +
        // 0.04 − 0.10 − 0.15 = 0.16 before the adrenaline, health, night and revenge terms.
        fleeWeight += ctx.fear * 0.45;
        fleeWeight += ctx.cortisol * 0.20;
        fleeWeight -= ctx.confidence * 0.25;
        fleeWeight -= group.strengthRatio * 0.30;

        // Adrenaline amplifies fear/flee signal
        if (ctx.adrenaline > 0.6f && ctx.fear > 0.4f) {
            // Needs adrenaline above 0.6 and fear above 0.4 together, and then adds more than
            // 0.18.
            fleeWeight += ctx.adrenaline * 0.30;
        }

        // Health drives fleeing
        if (ctx.healthRatio < 0.25f) {
            // The two health bands do not stack: below 0.25 adds a large 1.8, while 0.25 up to
            // 0.45 adds only 0.5.
            fleeWeight += 1.8;
        } else if (ctx.healthRatio < 0.45f) {
            fleeWeight += 0.5;
        }

        if (ctx.isNight && ctx.aggressionTrait < 0.5f) {
            fleeWeight += 0.15;
        }

        // Revenge suppresses flee
        float revengeAggression = (ctx.revengeMotive > 0.3f) ? revengeMotive(ctx) : 0.0f;
        // revengeAggression is zero unless revengeMotive exceeds 0.3; otherwise it is scaled by
        // group state, e.g. DOMINANT with revengeMotive 0.8 gives 0.68, cutting flee by about 0.41
        // and later adding 0.544 to attack.
        fleeWeight -= revengeAggression * 0.6;

        if (hasThreat) {
            // Clamped at zero so a negative total is never added as a flee weight.
            field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), Math.max(0, fleeWeight));
        }

        // ── ATTACK ────────────────────────────────────────────────────────────
        if (hasThreat) {
            double attackWeight = 0.05;
            attackWeight += ctx.aggressionTrait * 0.30;
            attackWeight += ctx.hormoneAggression * 0.35;
            attackWeight += ctx.adrenaline * 0.20;
            attackWeight -= ctx.fear * 0.25;
            attackWeight -= ctx.cortisol * 0.15;

            // Group strength and morale raise attack only when the group is dominant; in any other
            // state strengthRatio affects flee alone.
            if (group.isDominant()) {
                attackWeight += group.strengthRatio * 0.40;
                attackWeight += group.groupMorale * 0.20;
            }

            attackWeight += revengeAggression * 0.80;

            if (ctx.isNight && ctx.aggressionTrait > 0.6f) {
                attackWeight += 0.30;
            }

            // Compares the squared distance, so 9.0 corresponds to a threat within 3 blocks.
            if (ctx.threatDistanceSq < 9.0) {
                attackWeight += 0.6;
            }

            // A live revenge target takes priority over the nearest threat, so the attack may aim
            // at a different entity than the FLEE entry; both candidates must pass the m_6084_
            // check.
            LivingEntity revengeTarget = (ctx.revengeTargetEntity != null && ctx.revengeTargetEntity.m_6084_())
                    ? ctx.revengeTargetEntity : ctx.nearestThreat;
            if (revengeTarget != null && revengeTarget.m_6084_()) {
                field.add(ActionIntent.attackEntity(revengeTarget), Math.max(0, attackWeight));
            }
        }

        // ── EXPLORE ───────────────────────────────────────────────────────────
        double exploreWeight = 0.2;
        exploreWeight += ctx.curiosityTrait * 0.30;
        exploreWeight += ctx.dopamine * 0.25;
        exploreWeight += ctx.loneliness * 0.35;
        exploreWeight -= ctx.grief * 0.30;
        exploreWeight -= ctx.fear * 0.15;

        if (ctx.isSunrise) {
            exploreWeight += 0.25;
        }

        if (ctx.isSunset || ctx.isNight) {
            exploreWeight -= 0.20;
        }

        // Explore keeps a 0.05 floor: grief 0.8 and fear 0.8 at night, with the positive drives at
        // zero, give 0.2 − 0.24 − 0.12 − 0.20 = −0.36, which is raised to 0.05.
        field.add(ActionIntent.EXPLORE, Math.max(0.05, exploreWeight));

        // ── IDLE ──────────────────────────────────────────────────────────────
        double idleWeight = 0.1;
        idleWeight += ctx.grief * 0.45;
        idleWeight += ctx.cortisol * 0.15;

        if (ctx.isNight && ctx.aggressionTrait < 0.5f) {
            idleWeight += 0.25;
        }

        idleWeight -= ctx.adrenaline * 0.20;

        // Idle keeps a 0.02 floor, so even strong adrenaline leaves a small idle option.
        field.add(ActionIntent.IDLE, Math.max(0.02, idleWeight));

        // ── EAT / MOVE_TO_FOOD ────────────────────────────────────────────────
        if (ctx.nearestFood != null) {
            // Hunger dominates this weight: hungerRatio 0.6, fear 0.4 and comfort 0.5 give 1.5 −
            // 0.2 = 1.3, and EAT then gets 70% of that, 0.91.
            double eatWeight = ctx.hungerRatio * 2.5;
            eatWeight += (ctx.comfort < 0.3f ? 0.3 : 0.0);
            eatWeight -= ctx.fear * 0.5;

            // At 0.1 or below neither food intent is added, so fear can make the bot ignore
            // visible food.
            if (eatWeight > 0.1) {
                field.add(ActionIntent.moveTo(ctx.nearestFood), Math.max(0, eatWeight));
                field.add(ActionIntent.EAT, Math.max(0, eatWeight * 0.7));
            }
        }

        // ── SOCIAL / LONELINESS-DRIVEN EXPLORE ───────────────────────────────
        if (ctx.loneliness > 0.5f && ctx.sociability > 0.3f && group.allyCount == 0) {
            // Fires only with no allies; loneliness 0.8 and sociability 0.5 add a further 0.16
            // EXPLORE entry beside the base one.
            double seekAllyWeight = ctx.loneliness * ctx.sociability * 0.4;
            field.add(ActionIntent.EXPLORE, seekAllyWeight);
        }

        // ── NIGHT SHELTER RESPONSE ────────────────────────────────────────────
        if (ctx.ticksToNight > 0 && ctx.ticksToNight < 3600 && !ctx.isNight) {
            // nightApproach rises linearly from 0 toward 1 as night nears: 1800 ticks left gives
            // 0.5, 720 gives 0.8.
            float nightApproach = 1.0f - (ctx.ticksToNight / 3600f);

            if (ctx.aggressionTrait < 0.55f && ctx.homePosition != null) {
                field.add(ActionIntent.moveTo(ctx.homePosition), nightApproach * 0.9);
            }

            if (ctx.isNight || nightApproach > 0.6f) {
                // The boost begins once fewer than 1440 ticks remain (nightApproach above 0.6) and
                // shrinks as aggressionTrait grows.
                double nightFleeBoost = nightApproach * 0.25 * (1.0f - ctx.aggressionTrait);
                if (hasThreat) {
                    field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), nightFleeBoost);
                }
            }
        }

        // ── CAVE AMBIENT ISOLATION BOOST ──────────────────────────────────────
        if (ctx.isInCave) {
            // In darkness below 0.3 the boost grows with missing light, e.g. lightLevel 0.1 gives
            // 0.2 × 0.9 = 0.18; brighter caves get a flat 0.05.
            double caveIsolationBoost = ctx.lightLevel < 0.3f ? 0.2 * (1.0f - ctx.lightLevel) : 0.05;
            if (hasThreat) {
                field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), caveIsolationBoost);
            }

            // A remembered threat adds both flee at 0.25 and attack at aggression × 0.4, so attack
            // gets the larger entry only when aggressionTrait exceeds 0.625.
            if (ctx.knownThreatNearby && hasThreat) {
                field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), 0.25);
                field.add(ActionIntent.attackEntity(ctx.nearestThreat), ctx.aggressionTrait * 0.4);
            }
        }

        // ── SEMANTIC / MEMORY WEIGHTS ─────────────────────────────────────────
        if (ctx.semanticFoodScore > 0.2f && ctx.nearestFood == null && ctx.hungerRatio < 0.7f) {
            // Applies only with no visible food and hungerRatio below 0.7; score 0.5 at
            // hungerRatio 0.2 gives 0.5 × 0.8 × 0.6 = 0.24.
            field.add(ActionIntent.EXPLORE, ctx.semanticFoodScore * (1.0f - ctx.hungerRatio) * 0.6);
        }

        // ── GROUP COMMUNICATION SIGNAL INFLUENCE ──────────────────────────────
        if (ctx.signalDanger > 0.2f) {
            // A danger signal pushes both ways at once, attack at 0.3 × signal and flee at 0.5 ×
            // signal, so on its own it favours flee.
            if (hasThreat) {
                field.add(ActionIntent.attackEntity(ctx.nearestThreat), ctx.signalDanger * 0.3);
            }
            double signalFleeBoost = ctx.signalDanger * 0.5;
            if (hasThreat) {
                field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), signalFleeBoost);
            }
        }

        if (ctx.signalFood > 0.2f && ctx.nearestFood == null) {
            // Scaled by hungerRatio and dropped at 0.05 or below, e.g. signal 0.5 with hungerRatio
            // 0.1 gives 0.04 and adds nothing.
            double signalFoodWeight = ctx.signalFood * 0.8 * ctx.hungerRatio;
            if (signalFoodWeight > 0.05) {
                field.add(ActionIntent.EXPLORE, signalFoodWeight);
            }
        }

        if (ctx.signalAttack > 0.2f && hasThreat) {
            field.add(ActionIntent.attackEntity(ctx.nearestThreat), ctx.signalAttack * 0.6);
        }

        if (ctx.signalHelp > 0.3f && ctx.sociability > 0.4f && hasThreat) {
            // A help call needs both a strong signal and a sociable bot; signal 0.6 with
            // sociability 0.5 adds 0.21 attack.
            field.add(ActionIntent.attackEntity(ctx.nearestThreat), ctx.signalHelp * ctx.sociability * 0.7);
        }

        if (ctx.signalSafe > 0.3f) {
            // A safe signal adds no threat-targeted entries, only idle and a smaller explore
            // share.
            field.add(ActionIntent.IDLE, ctx.signalSafe * 0.25);
            field.add(ActionIntent.EXPLORE, ctx.signalSafe * 0.1);
        }

        if (ctx.signalRetreat > 0.3f && hasThreat) {
            field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), ctx.signalRetreat * 0.5);
        }

        // ── ZONE / EKOTOPI WEIGHTS ────────────────────────────────────────────
        if (ctx.zoneDanger > 0.35f) {
            double zoneFleeBoost = ctx.zoneDanger * 0.4;
            if (hasThreat) {
                field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), zoneFleeBoost);
            }
            // Adds a negative explore weight, e.g. zoneDanger 0.6 gives −0.15, unlike the floored
            // base weights above.
            field.add(ActionIntent.EXPLORE, -ctx.zoneDanger * 0.25);
        }

        if (ctx.zoneFamiliarity < 0.05f) {
            // A nearly unknown zone rewards curiosity; bots with aggression under 0.4 also get an
            // idle pull that grows as curiosity falls.
            field.add(ActionIntent.EXPLORE, ctx.curiosityTrait * 0.3);
            if (ctx.aggressionTrait < 0.4f) {
                field.add(ActionIntent.IDLE, (1.0f - ctx.curiosityTrait) * 0.2);
            }
        }

        if (ctx.memorySafeZone != null) {
            // Any one of three cases triggers homing: a timid bot at night, a zone danger above
            // 0.5, or low health with no threat present.
            boolean shouldReturnHome = (ctx.isNight && ctx.aggressionTrait < 0.5f)
                    || ctx.zoneDanger > 0.5f
                    || (ctx.healthRatio < 0.35f && !hasThreat);
            if (shouldReturnHome) {
                // At night the homing weight is fixed at 0.7 × 1.3 = 0.91; by day it follows zone
                // danger or, when hurt, the missing health.
                float homingUrgency = ctx.isNight ? 0.7f : Math.max(ctx.zoneDanger, 1.0f - ctx.healthRatio);
                // By day with full health and zoneDanger 0.6 the weight is 0.6 × 1.3 = 0.78.
                field.add(ActionIntent.moveTo(ctx.memorySafeZone), homingUrgency * 1.3);
            }
        }

        if (ctx.memoryFoodZone != null && ctx.nearestFood == null && ctx.hungerRatio < 0.6f) {
            // The pull shrinks when the current zone already has food: hungerRatio 0.2 and
            // zoneFood 0.25 give 0.8 × 0.75 × 1.1 = 0.66.
            double memFoodWeight = (1.0f - ctx.hungerRatio) * (1.0f - ctx.zoneFood) * 1.1;
            if (memFoodWeight > 0.1) {
                field.add(ActionIntent.moveTo(ctx.memoryFoodZone), memFoodWeight);
            }
        }

        if (ctx.zoneFood > 0.3f && ctx.hungerRatio < 0.8f) {
            // Another negative explore entry, so a food-rich zone holds the bot back from
            // wandering.
            field.add(ActionIntent.EXPLORE, -(ctx.zoneFood * 0.2));
        }

        // ── Ensure non-empty field ─────────────────────────────────────────────
        if (field.isEmpty()) {
            field.add(ActionIntent.IDLE, 0.1);
        }

        // ── LANGUAGE-AWAKE WEIGHT INJECTION ───────────────────────────────────
        if (ctx.cognitiveTier != null && ctx.cognitiveTier.hasLanguage()) {
            // Language weights apply only when the cognitive tier reports language, and each uses
            // smaller factors than its signal counterpart, e.g. langDanger 0.6 adds 0.15 flee and
            // 0.09 attack.
            if (ctx.langDanger > 0.2f && hasThreat) {
                field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), ctx.langDanger * 0.25);
                field.add(ActionIntent.attackEntity(ctx.nearestThreat), ctx.langDanger * 0.15);
            }

            if (ctx.langFood > 0.2f && ctx.nearestFood == null && ctx.hungerRatio < 0.75f) {
                field.add(ActionIntent.EXPLORE, ctx.langFood * 0.4 * (1.0f - ctx.hungerRatio));
            }

            if (ctx.langSafe > 0.2f) {
                field.add(ActionIntent.IDLE, ctx.langSafe * 0.2);
            }

            if (ctx.langAttack > 0.2f && hasThreat) {
                field.add(ActionIntent.attackEntity(ctx.nearestThreat), ctx.langAttack * 0.35);
            }

            if (ctx.langRetreat > 0.2f && hasThreat) {
                field.add(ActionIntent.FLEE.withTarget(ctx.nearestThreat), ctx.langRetreat * 0.4);
            }

            if (ctx.langContact > 0.2f && ctx.loneliness > 0.3f) {
                field.add(ActionIntent.EXPLORE, ctx.langContact * ctx.loneliness * 0.3);
            }
        }

        // ── CULTURE INJECTION ─────────────────────────────────────────────────
        // Homesickness pull toward home position
        if (ctx.homesickness > 0.3f && ctx.homePosition != null) {
            // Homesickness 0.5 gives 0.6, in a second moveTo entry toward the same homePosition
            // the night-shelter stage may target.
            field.add(ActionIntent.moveTo(ctx.homePosition), ctx.homesickness * 1.2);
        }

        // ── HORMONE INFLUENCE ─────────────────────────────────────────────────
        if (ctx.adrenaline > 0.5f) {
            // Comes after every addition so it acts on the finished field; adrenaline 0.8 passes
            // 0.2 to amplifyLeading.
            field.amplifyLeading(ctx.adrenaline * 0.25f);
        }

        if (ctx.cognitiveLoad > 0.5f) {
            // cognitiveLoad 0.8 passes 0.08 to addNoise, applied last for the same reason.
            field.addNoise(ctx.cognitiveLoad * 0.10);
        }

        LOGGER.debug("DecisionEngine: fear={} conf={} revenge={} group={} adr={} sigD={} sigA={} home={}",
                ctx.fear, ctx.confidence, ctx.revengeMotive, group.state,
                ctx.adrenaline, ctx.signalDanger, ctx.signalAttack, ctx.homesickness);
    }

    private static float revengeMotive(MindContext ctx) {
        // Dominant groups keep 85% of the revenge motive, contested ones 40% and a lone bot 20%;
        // any other state drops it to zero.
        return switch (ctx.group.state) {
            case DOMINANT -> ctx.revengeMotive * 0.85f;
            case CONTESTED -> ctx.revengeMotive * 0.40f;
            case ALONE -> ctx.revengeMotive * 0.20f;
            default -> 0f;
        };
    }

    // ─── Backward-compatible static method ───────────────────────────────────

    /**
     * @deprecated Use {@link #process(MindContext, ActionField)} with a MindContext
     *             built via MindContext.builder().
     */
    @Deprecated
    public static void populateActionField(PerceptionResult perception, ActionField field,
                                           SelfModel personality) {
        // Without a body state there is nothing to derive ratios from, so the field gets one IDLE
        // at 1.0 and computeWeights is skipped.
        if (perception == null || perception.bodyState == null) {
            field.add(ActionIntent.IDLE, 1.0);
            return;
        }

        PerceptionResult.BodyState state = perception.bodyState;
        float healthRatio = state.health / state.maxHealth;
        // Reads hunger on a 0–20 scale: 20 gives hungerRatio 0, and 5 gives 0.75.
        float hungerRatio = 1.0f - (state.hunger / 20f);

        List<LivingEntity> candidates = new ArrayList<>();
        if (perception.visibleEntities != null) candidates.addAll(perception.visibleEntities);
        if (perception.peripheralEntities != null) candidates.addAll(perception.peripheralEntities);

        LivingEntity nearestHostile = null;
        double nearestHostileDist = Double.MAX_VALUE;
        for (LivingEntity entity : candidates) {
            if (entity == null || !entity.m_6084_()) continue;
            double dist = entity.m_20275_(state.position.f_82479_, state.position.f_82480_, state.position.f_82481_);
            boolean isHostile = false;
            if (entity instanceof Mob mob) {
                // A mob whose m_5448_ result is the bot itself counts as hostile at any distance.
                if (mob.m_5448_() == perception.bot) isHostile = true;
            }
            // dist is squared, so 256 means 16 blocks; an enemy within that range counts as hostile
            // whether it targets the bot or not.
            if (entity instanceof Enemy && dist < 256.0) isHostile = true;
            // Keeps the closest hostile; with none found, nearestHostile stays null and
            // Double.MAX_VALUE is passed as threatDistanceSq.
            if (isHostile && dist < nearestHostileDist) {
                nearestHostileDist = dist;
                nearestHostile = entity;
            }
        }

        Vec3 nearestFood = null;
        for (ItemEntity item : perception.nearbyItems) {
            if (item == null) continue;
            // Takes the first item passing the m_41614_ check, not the nearest, so list order
            // decides.
            if (item.m_32055_().m_41614_()) {
                nearestFood = item.m_20182_();
                break;
            }
        }

        // Only threat, food and the two ratios come from perception; all other MindContext inputs
        // are left to the builder's defaults.
        MindContext.Builder ctxBuilder = MindContext.builder()
                .nearestThreat(nearestHostile)
                .threatDistanceSq(nearestHostileDist)
                .nearestFood(nearestFood)
                .healthRatio(healthRatio)
                .hungerRatio(hungerRatio);

        if (personality != null) {
            // Fear comes from stress only above 0.5: stress 0.9 gives (0.9 − 0.5) × 0.6 = 0.24.
            ctxBuilder.aggressionTrait(personality.aggression)
                    .curiosityTrait(personality.curiosity)
                    .riskTolerance(personality.riskTolerance)
                    .boredom(personality.getBoredom())
                    .confidence(personality.getConfidence())
                    .fear(personality.getStress() > 0.5f ? (personality.getStress() - 0.5f) * 0.6f : 0f);
        }

        // Uses the shared INSTANCE, so deprecated callers get the same weighting as layered
        // callers.
        INSTANCE.process(ctxBuilder.build(), field);
    }
}
