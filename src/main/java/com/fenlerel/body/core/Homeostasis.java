/*
 * Owns one BodyState and the subsystems that feed it, and runs them once per tick in a fixed
 * order. It copies health from the entity, updates temperature, pain and fatigue and writes them
 * into the state, lets the nervous and hormone systems react, then asks InstinctSystem for the
 * strongest triggered instinct. That instinct stays the current demand until the next tick.
 * Damage, movement, sound and fall events go to ReflexSystem between ticks, and damage also adds
 * pain.
 */
package com.fenlerel.body.core;

import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionResult;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class Homeostasis {
    private final BodyState currentState;
    private final HormoneSystem hormones;
    private final InstinctSystem instincts;
    private final ReflexSystem reflexes;
    private final FatigueSystem fatigue;
    private final TemperatureSystem temperature;
    private final PainSystem pain;
    private final NervousSystem nervousSystem;

    private InstinctSystem.InstinctPriority currentDemand;

    public Homeostasis() {
        this.currentState = new BodyState();
        this.hormones = new HormoneSystem();
        this.instincts = new InstinctSystem();
        this.reflexes = new ReflexSystem();
        this.fatigue = new FatigueSystem();
        this.temperature = new TemperatureSystem();
        this.pain = new PainSystem();
        this.nervousSystem = new NervousSystem();
    }

    public InstinctSystem.InstinctPriority tick(LivingEntity bot, PerceptionResult perception) {
        // Drift runs first, so the pain and fatigue values written below replace whatever this
        // step did to those two fields.
        currentState.tick();

        // Copies the values returned by m_21223_ and m_21233_ into current and max health.
        currentState.setCurrentHealth(bot.m_21223_());
        currentState.setMaxHealth(bot.m_21233_());

        temperature.update(bot);
        // Discomfort is negated, so more discomfort gives more negative comfort, clamped at -1.
        currentState.setTemperatureComfort(-temperature.getDiscomfortLevel());

        pain.tick();
        currentState.setPain(pain.getTotalPain());

        fatigue.tickPassiveRest(currentState);
        currentState.setFatigue(fatigue.getOverallFatigue());

        // Runs before hormones so that stress added while panicking is already visible to
        // HormoneSystem in the same tick.
        nervousSystem.tick(currentState);

        hormones.tick(currentState);

        reflexes.onTick();

        // The list comes back highest first, so index 0 wins; an empty list clears the demand to
        // null.
        List<InstinctSystem.InstinctPriority> priorities = instincts.assess(currentState, perception);
        if (!priorities.isEmpty()) {
            currentDemand = priorities.get(0);
        } else {
            currentDemand = null;
        }

        return currentDemand;
    }

    public InstinctSystem.InstinctPriority quickTick(LivingEntity bot) {
        // Builds a fresh empty PerceptionResult for callers that have none to pass.
        PerceptionResult perception = new PerceptionResult();
        return tick(bot, perception);
    }

    public BodyState getCurrentState() { return currentState; }
    public HormoneSystem getHormones() { return hormones; }
    public ReflexSystem getReflexes() { return reflexes; }
    public FatigueSystem getFatigue() { return fatigue; }
    public TemperatureSystem getTemperature() { return temperature; }
    public PainSystem getPain() { return pain; }
    public NervousSystem getNervousSystem() { return nervousSystem; }
    public InstinctSystem getInstincts() { return instincts; }
    public InstinctSystem.InstinctPriority getCurrentDemand() { return currentDemand; }

    public void processDamage(BotEntity bot, float amount, Vec3 sourcePos) {
        // Pain is a tenth of the damage, capped at 1, so 4 damage adds 0.4. It goes into both
        // PainSystem and BodyState, so the state reflects it at once, before the next tick copies
        // PainSystem's total over it.
        pain.applyPain(Math.min(1.0f, amount / 10.0f), "damage");
        currentState.addPain(Math.min(1.0f, amount / 10.0f));
        reflexes.processDamage(bot, amount, sourcePos);
    }

    public void processSuddenMovement(BotEntity bot, Vec3 movement) {
        reflexes.processSuddenMovement(bot, movement);
    }

    public void processLoudSound(BotEntity bot, Vec3 soundPos) {
        reflexes.processLoudSound(bot, soundPos);
    }

    public void processFall(BotEntity bot, float distance) {
        reflexes.processFall(bot, distance);
    }
}
