/*
 * Records which reflex last fired and applies that reflex's immediate effect to a bot. Each
 * process method picks a ReflexType and hands its arguments to apply. apply records the type and
 * the tick, sets the active flag and dispatches to a handler that reads the varargs by position.
 * onTick advances the internal counter and clears the active flag once more than one tick has
 * passed since the reflex. isReflexActive therefore only expires if onTick is called steadily.
 */
package com.fenlerel.body.core;

import com.fenlerel.body.BotEntity;

import net.minecraft.world.phys.Vec3;

public class ReflexSystem {

    public enum ReflexType {
        PAIN_FLINCH,
        STARTLE,
        ORIENT_SOUND,
        LANDING_PREPARE,
        PANIC_JUMP
    }

    private boolean reflexActive = false;
    private ReflexType lastReflexType = null;
    private long lastReflexTick = 0;
    /**
     * currentTick is an int and lastReflexTick is a long, so the subtraction in onTick is done in
     * long arithmetic.
     */
    private int currentTick = 0;

    public void onTick() {
        currentTick++;
        // A reflex at tick 10 stays active when onTick reaches 11 (difference 1) and is cleared at
        // 12 (difference 2), so the flag survives exactly one following tick.
        if (reflexActive && (currentTick - lastReflexTick) > 1) {
            reflexActive = false;
        }
    }

    /**
     * damage goes in at index 0 and sourcePos at index 1; applyPainFlinch reads only index 1.
     */
    public void processDamage(BotEntity bot, float damage, Vec3 sourcePos) {
        apply(ReflexType.PAIN_FLINCH, bot, damage, sourcePos);
    }

    public void processSuddenMovement(BotEntity bot, Vec3 movement) {
        apply(ReflexType.STARTLE, bot, movement);
    }

    public void processLoudSound(BotEntity bot, Vec3 soundPos) {
        apply(ReflexType.ORIENT_SOUND, bot, soundPos);
    }

    public void processFall(BotEntity bot, float distance) {
        apply(ReflexType.LANDING_PREPARE, bot, distance);
    }

    public boolean isReflexActive() {
        return reflexActive;
    }

    public ReflexType getLastReflexType() {
        return lastReflexType;
    }

    /**
     * The arguments are untyped, so each handler that uses them checks the length and uses
     * instanceof. A missing or wrongly typed argument skips that part of the effect instead of
     * throwing. PANIC_JUMP has no process method and is reached only by calling apply directly.
     */
    public void apply(ReflexType type, BotEntity bot, Object... args) {
        reflexActive = true;
        lastReflexType = type;
        lastReflexTick = currentTick;

        switch (type) {
            case PAIN_FLINCH -> applyPainFlinch(bot, args);
            case STARTLE -> applyStartle(bot, args);
            case ORIENT_SOUND -> applyOrientSound(bot, args);
            case LANDING_PREPARE -> applyLandingPrepare(bot, args);
            case PANIC_JUMP -> applyPanicJump(bot, args);
        }
    }

    private void applyPainFlinch(BotEntity bot, Object[] args) {
        stopMovement(bot);
        // Without a Vec3 at index 1 the flinch is only a stop. With one, the impulse keeps a fixed
        // vertical 0.2 and scales the other two components of awayFromSource by 0.3.
        if (args.length >= 2 && args[1] instanceof Vec3 sourcePos) {
            Vec3 awayFromSource = bot.m_20182_().m_82546_(sourcePos).m_82541_();
            Vec3 impulse = new Vec3(
                    awayFromSource.f_82479_ * 0.3,
                    0.2,
                    awayFromSource.f_82481_ * 0.3
            );
            bot.m_20256_(impulse);
            bot.f_19864_ = true;
        }
    }

    private void applyStartle(BotEntity bot, Object[] args) {
        stopMovement(bot);
        // The movement is treated as an offset from bot.m_20182_(), and the sum becomes the look
        // target.
        if (args.length >= 1 && args[0] instanceof Vec3 movement) {
            Vec3 source = bot.m_20182_().m_82549_(movement);
            bot.setTargetLook(source);
        }
    }

    private void applyOrientSound(BotEntity bot, Object[] args) {
        if (args.length >= 1 && args[0] instanceof Vec3 soundPos) {
            bot.setTargetLook(soundPos);
        }
    }

    private void applyLandingPrepare(BotEntity bot, Object[] args) {
        // processFall passes a primitive float, which is boxed to Float, so the instanceof test
        // matches; a Double or Integer would not. Falls of 5.0 or less change nothing.
        if (args.length >= 1 && args[0] instanceof Float distance && distance > 5.0F) {
            stopMovement(bot);
        }
    }

    private void applyPanicJump(BotEntity bot, Object[] args) {
        // The vertical part is fixed at 0.8 and the other two parts are separate random draws
        // shifted by 0.5. The handler ignores args entirely.
        Vec3 jumpDir = new Vec3(
                bot.m_217043_().m_188500_() - 0.5,
                0.8,
                bot.m_217043_().m_188500_() - 0.5
        );
        jumpDir = jumpDir.m_82541_();
        bot.m_20256_(jumpDir);
        bot.f_19864_ = true;
    }

    /**
     * Used by the flinch, startle and hard-landing handlers; sound orienting and the panic jump do
     * not call it.
     */
    private void stopMovement(BotEntity bot) {
        bot.m_20256_(Vec3.f_82478_);
        bot.m_6034_(bot.m_20185_(), bot.m_20186_(), bot.m_20189_());
    }
}
