/*
 * Translates an ActionIntent into setter and trigger calls on a BotEntity: move delta, look
 * target, attack, item use and block-break position. The intent's type picks the case, and its
 * target, read by class, decides whether a targeted case acts at all. EXPLORE keeps a heading per
 * bot in a static map, created on that bot's first EXPLORE and dropped by clearExploreState. The
 * direct control methods make the same bot calls without an intent.
 */
package com.fenlerel.action;

import com.mojang.logging.LogUtils;
import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Converts high-level ActionIntents into low-level BotEntity operations.
 * 
 * This is the bridge between the agent's decision-making and the world simulation.
 */
public class ActionExecutor {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used only by ExploreState for the tick spread of each heading; the angles themselves come
     * from Math.random.
     */
    private static final Random RANDOM = new Random();
    
    /** Per-bot exploration state */
    private static final Map<BotEntity, ExploreState> exploreStates = new HashMap<>();
    
    /**
     * Execute a high-level action intent on the bot entity.
     * Maps to concrete control vector changes.
     */
    public static void execute(BotEntity bot, ActionIntent intent,
                               PerceptionSystem.PerceptionResult perception) {
        // A null intent returns without any call on the bot.
        if (intent == null) return;
        
        switch (intent.getType()) {
            case IDLE:
                bot.setMoveDelta(Vec3.f_82478_);
                break;
                
            case MOVE_FORWARD: {
                Direction dir = bot.m_6350_();
                double speed = 0.3;
                // The delta takes dir's m_122429_ and m_122431_ components times 0.3 as x and z; y
                // is always 0, so these cases never set vertical motion.
                Vec3 delta = new Vec3(dir.m_122429_() * speed, 0, dir.m_122431_() * speed);
                bot.setMoveDelta(delta);
                break;
            }
            
            case MOVE_BACKWARD: {
                // Same as forward, with the facing first passed through m_122424_.
                Direction dir = bot.m_6350_().m_122424_();
                double speed = 0.3;
                Vec3 delta = new Vec3(dir.m_122429_() * speed, 0, dir.m_122431_() * speed);
                bot.setMoveDelta(delta);
                break;
            }
            
            case MOVE_LEFT: {
                Direction dir = bot.m_6350_().m_122428_();
                double speed = 0.3;
                Vec3 delta = new Vec3(dir.m_122429_() * speed, 0, dir.m_122431_() * speed);
                bot.setMoveDelta(delta);
                break;
            }
            
            case MOVE_RIGHT: {
                Direction dir = bot.m_6350_().m_122427_();
                double speed = 0.3;
                Vec3 delta = new Vec3(dir.m_122429_() * speed, 0, dir.m_122431_() * speed);
                bot.setMoveDelta(delta);
                break;
            }
            
            case MOVE_TO_TARGET: {
                Vec3 target = intent.getTarget(Vec3.class);
                // getTarget(Vec3.class) yields null both for no target and for a non-Vec3 target,
                // so the MOVE_TO_TARGET singleton changes nothing; both moveTo factories store a
                // Vec3.
                if (target != null) {
                    Vec3 diff = target.m_82546_(bot.m_20182_());
                    // At or below 0.01 the bot is stopped, and its look target is left as it was.
                    if (diff.m_82556_() > 0.01) {
                        Vec3 dir = diff.m_82541_();
                        // Only dir's x and z parts are kept, each times 0.3; its y part is
                        // dropped.
                        Vec3 delta = new Vec3(dir.f_82479_ * 0.3, 0, dir.f_82481_ * 0.3);
                        bot.setMoveDelta(delta);
                        bot.setTargetLook(target);
                    } else {
                        bot.setMoveDelta(Vec3.f_82478_);
                    }
                }
                break;
            }
            
            case LOOK_AT: {
                Vec3 target = intent.getTarget(Vec3.class);
                if (target != null) {
                    bot.setTargetLook(target);
                }
                break;
            }
            
            case ATTACK_ENTITY: {
                Object target = intent.getTarget();
                // A target that is not a LivingEntity, including the null of the ATTACK_ENTITY
                // singleton, still triggers an attack but sets no look target.
                if (target instanceof LivingEntity living) {
                    bot.setTargetLook(living.m_20182_());
                    bot.triggerAttack();
                    
                    // Use traditional combat if close enough
                    if (living.m_20270_(bot) < 3.0f) {
                        // A target closer than 3.0 by m_20270_ gets this direct m_5706_ call in
                        // addition to triggerAttack.
                        bot.m_5706_(living);
                    }
                } else {
                    bot.triggerAttack();
                }
                break;
            }
            
            case USE_ITEM:
                bot.triggerUseItem();
                break;
                
            case BREAK_BLOCK: {
                // Only a BlockPos target is used; the breakBlock factory stores one, the
                // BREAK_BLOCK singleton stores none.
                BlockPos pos = intent.getTarget(BlockPos.class);
                if (pos != null) {
                    bot.setTargetBreakPos(pos);
                }
                break;
            }
            
            case EAT: {
                // Find food in inventory
                for (int i = 0; i < bot.m_150109_().f_35974_.size(); i++) {
                    // Slots are scanned in index order and the first stack for which m_41614_ is
                    // true is taken.
                    ItemStack stack = bot.m_150109_().f_35974_.get(i);
                    if (stack.m_41614_()) {
                        // The held item moves to the food's slot, so neither stack is lost.
                        bot.m_150109_().f_35974_.set(i, bot.m_21205_());
                        bot.m_21008_(InteractionHand.MAIN_HAND, stack);
                        bot.triggerUseItem();
                        // Returning here means at most one swap and one use happen per call.
                        return;
                    }
                }
                // With no matching stack nothing is changed on the bot.
                break;
            }
            
            case FLEE: {
                Object threat = intent.getTarget();
                Vec3 fleeDir;
                // Only a LivingEntity threat gives an away-from-threat heading; a Vec3 from
                // fleeFrom(Vec3) falls into the random branch.
                if (threat instanceof LivingEntity living) {
                    fleeDir = bot.m_20182_().m_82546_(living.m_20182_()).m_82541_();
                } else {
                    // Random flee direction
                    fleeDir = new Vec3(
                        Math.random() - 0.5,
                        0,
                        Math.random() - 0.5
                    ).m_82541_();
                }
                // Flee speed is 0.6 per axis factor, twice the 0.3 used by the other movement
                // cases.
                Vec3 fleeDelta = new Vec3(fleeDir.f_82479_ * 0.6, 0, fleeDir.f_82481_ * 0.6);
                bot.setMoveDelta(fleeDelta);
                break;
            }
            
            case EXPLORE: {
                // The state outlives this call, so the heading and countdown carry over between
                // EXPLORE intents.
                ExploreState state = getOrCreateExploreState(bot);
                Vec3 delta = state.getDirection(bot);
                bot.setMoveDelta(delta);
                
                // Look ahead in movement direction
                Vec3 lookTarget = bot.m_20182_().m_82549_(delta.m_82490_(5.0));
                bot.setTargetLook(lookTarget);
                break;
            }
            
            case BUILD_PHASE:
                // No bot call is made for this type here.
                break;
                
            default:
                // PLACE_BLOCK, OFFER_ITEM and ACCEPT_ITEM have no case and land here with a
                // warning.
                LOGGER.warn("Unhandled intent: {}", intent);
                break;
        }
    }
    
    /**
     * Get or create exploration state for a bot.
     */
    private static ExploreState getOrCreateExploreState(BotEntity bot) {
        // One state per bot, looked up through BotEntity's equals and hashCode.
        ExploreState state = exploreStates.get(bot);
        if (state == null) {
            state = new ExploreState();
            exploreStates.put(bot, state);
        }
        return state;
    }
    
    /**
     * Clear exploration state for a bot.
     */
    public static void clearExploreState(BotEntity bot) {
        // The next EXPLORE for this bot then starts with a new random heading and countdown.
        exploreStates.remove(bot);
    }
    
    // ===== Direct control methods =====
    
    public static void execute(BotEntity bot) {
        // Intentionally does nothing
    }
    
    public static void move(BotEntity bot, Direction direction) {
        double speed = 0.3;
        Vec3 delta;
        // World axes are fixed: NORTH is negative z and WEST negative x; UP and DOWN give the zero
        // vector.
        switch (direction) {
            case NORTH -> delta = new Vec3(0, 0, -speed);
            case SOUTH -> delta = new Vec3(0, 0, speed);
            case WEST -> delta = new Vec3(-speed, 0, 0);
            case EAST -> delta = new Vec3(speed, 0, 0);
            default -> delta = Vec3.f_82478_;
        }
        bot.setMoveDelta(delta);
    }
    
    public static void move(BotEntity bot, Vec3 delta) {
        bot.setMoveDelta(delta);
    }
    
    public static void lookAt(BotEntity bot, Vec3 target) {
        bot.setTargetLook(target);
    }
    
    public static void lookAt(BotEntity bot, LivingEntity target) {
        // The entity's position is read once, at call time.
        bot.setTargetLook(target.m_20182_());
    }
    
    public static void attack(BotEntity bot) {
        bot.triggerAttack();
    }
    
    public static void attackEntity(BotEntity bot, LivingEntity target) {
        bot.setTargetLook(target.m_20182_());
        bot.triggerAttack();
        // Same 3.0 rule as the ATTACK_ENTITY case.
        if (target.m_20270_(bot) < 3.0f) {
            bot.m_5706_(target);
        }
    }
    
    public static void useItem(BotEntity bot) {
        bot.triggerUseItem();
    }
    
    public static void breakBlock(BotEntity bot, BlockPos pos) {
        bot.setTargetBreakPos(pos);
    }
    
    /**
     * Per-bot exploration state.
     */
    private static class ExploreState {
        /**
         * Starting heading is uniform in [0, 2π) radians.
         */
        private double angle = Math.random() * 2 * Math.PI;
        /**
         * Every turn, the first included, comes after DURATION_TICKS plus a spread of 0 to 99
         * ticks.
         */
        private int ticksRemaining = DURATION_TICKS + RANDOM.nextInt(100);
        private static final int DURATION_TICKS = 200;
        
        Vec3 getDirection(BotEntity bot) {
            // Decrementing first means a countdown of 200 + r turns on the (200 + r)th call; with
            // r = 0, on the 200th.
            ticksRemaining--;
            
            // Periodically change direction
            if (ticksRemaining <= 0) {
                // Turns by up to a quarter circle either way: (random − 0.5) × π lies in [−π/2,
                // π/2).
                angle += (Math.random() - 0.5) * Math.PI;
                ticksRemaining = DURATION_TICKS + RANDOM.nextInt(100);
            }
            
            // Jitter direction slightly each tick
            double effectiveAngle = angle + (Math.random() - 0.5) * 0.3;
            double speed = 0.3;
            // cos and sin of one angle times 0.3 give a horizontal vector of length 0.3; angle 0
            // gives (0.3, 0, 0).
            return new Vec3(
                Math.cos(effectiveAngle) * speed,
                0,
                Math.sin(effectiveAngle) * speed
            );
        }
    }
}
