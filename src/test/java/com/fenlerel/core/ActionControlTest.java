/*
 * Checks ActionScheduler's timing and its interrupt rule, and how StabilityGovernor reshapes
 * ActionField weights. The scheduler tests start intents and count ticks until tick reports done.
 * They also probe shouldInterrupt with fresh PerceptionSystem scans as the bot's health and the
 * enemy's distance change. The governor tests feed checkAntiLoop literal histories, pass
 * hand-built fields through evaluate, and then record actions with registerAction so that the next
 * evaluate sees a looping history. One governor is kept through all of those steps.
 */
package com.fenlerel.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.TestHost;
import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.ai.AttachedMobController;
import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionSystem;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** The scheduler's timing and interrupts, and the stability governor's guard rails. */
class ActionControlTest {
    @TempDir Path world;

    @Test
    void schedulerHoldsAnActionForItsDurationAndExtendsARepeat() {
        ActionScheduler scheduler = new ActionScheduler();
        assertTrue(scheduler.isFinished());
        scheduler.start(ActionIntent.moveTo(new Vec3(1, 2, 3)));
        // Starting a repeat while the move runs extends it: tick returns false six times and true
        // on the seventh, 5 ticks for the move plus 2 for the repeat.
        scheduler.start(ActionIntent.MOVE_TO_TARGET);
        for (int i = 0; i < 6; i++) assertFalse(scheduler.tick(null), "move lasts 5 ticks plus 2 for the repeat");
        assertTrue(scheduler.tick(null));

        scheduler.start(ActionIntent.EAT);
        // forceInterrupt ends an action that has only just started and leaves the scheduler at
        // IDLE.
        scheduler.forceInterrupt();
        assertTrue(scheduler.isFinished());
        assertEquals(ActionIntent.IDLE, scheduler.getCurrent());
    }

    @Test
    void schedulerInterruptsOnlyAWoundedBotWithAnEnemyWithinThreeBlocks() {
        try (TestHost host = new TestHost(world)) {
            BotEntity bot = host.bot();
            // The messages put the bot at z 0.5, so a zombie at z 3.0 is 2.5 blocks off and at z
            // 4.5 it is 4.
            Mob zombie = host.spawn(EntityType.f_20501_, 0.5, 3.0);
            AttachedMobController.detach(zombie);
            ActionScheduler scheduler = new ActionScheduler();
            PerceptionSystem.PerceptionResult close = PerceptionSystem.scan(bot);
            // A bot at full health is not interrupted, even with the enemy within three blocks.
            assertFalse(scheduler.shouldInterrupt(bot, close), "healthy");

            bot.m_6469_(new DamageSource("generic", null), 12f);
            // The 12 damage is followed by a homeostasis quickTick before the scan and the check.
            bot.getHomeostasis().quickTick(bot);
            assertTrue(scheduler.shouldInterrupt(bot, PerceptionSystem.scan(bot)), "wounded with the zombie 2.5 blocks away");

            zombie.m_6034_(0.5, 64, 4.5);
            assertFalse(scheduler.shouldInterrupt(bot, PerceptionSystem.scan(bot)), "wounded with the zombie 4 blocks away");
        }
    }

    @Test
    void governorBreaksLoopsWidensNarrowFieldsAndSettlesFightOrFlight() {
        try (TestHost host = new TestHost(world)) {
            BotEntity bot = host.bot();
            Mob zombie = host.spawn(EntityType.f_20501_, 0.5, 3.0);
            StabilityGovernor governor = new StabilityGovernor();

            // Loops of period two and three are caught. A single repeated action, including a
            // sustained MOVE_TO_TARGET, is not a loop, and neither is a triple whose last action
            // differs.
            assertTrue(governor.checkAntiLoop(List.of("IDLE", "EXPLORE", "IDLE", "EXPLORE")));
            assertTrue(governor.checkAntiLoop(List.of("EAT", "IDLE", "EXPLORE", "EAT", "IDLE", "EXPLORE")));
            assertFalse(governor.checkAntiLoop(List.of("IDLE", "IDLE", "IDLE", "IDLE")));
            assertFalse(governor.checkAntiLoop(Collections.nCopies(6, "MOVE_TO_TARGET")), "a sustained move is no loop");
            assertFalse(governor.checkAntiLoop(List.of("EAT", "IDLE", "EXPLORE", "EAT", "IDLE", "FLEE")));

            ActionField narrow = new ActionField();
            // A field with a single intent gets EXPLORE added at weight 0.3.
            narrow.add(ActionIntent.IDLE, 1.0);
            governor.evaluate(narrow, bot);
            assertEquals(0.3, narrow.getWeight(ActionIntent.EXPLORE), 1e-9, "a one-action field gets exploration");

            ActionField fight = new ActionField();
            // Even weights of 0.5 for attacking and for fleeing the same zombie are settled by
            // health. The lookups use newly built intents, so the field must match intents by
            // value.
            fight.add(ActionIntent.attackEntity(zombie), 0.5);
            fight.add(ActionIntent.FLEE.withTarget(zombie), 0.5);
            governor.evaluate(fight, bot);
            assertEquals(0.9, fight.getWeight(ActionIntent.attackEntity(zombie)), 1e-9, "a healthy bot fights");
            assertEquals(0.05, fight.getWeight(ActionIntent.FLEE.withTarget(zombie)), 1e-9);

            // After 14 damage, the same even field resolves the other way, with flee at 0.9.
            bot.m_6469_(new DamageSource("generic", null), 14f);
            ActionField flight = new ActionField();
            flight.add(ActionIntent.attackEntity(zombie), 0.5);
            flight.add(ActionIntent.FLEE.withTarget(zombie), 0.5);
            governor.evaluate(flight, bot);
            assertEquals(0.9, flight.getWeight(ActionIntent.FLEE.withTarget(zombie)), 1e-9, "a wounded bot flees");

            // The four recorded actions alternate IDLE and EXPLORE, the same pattern checkAntiLoop
            // flagged above, and evaluate then adds a MOVE_TO_TARGET intent.
            for (ActionIntent done : List.of(ActionIntent.IDLE, ActionIntent.EXPLORE, ActionIntent.IDLE, ActionIntent.EXPLORE)) {
                governor.registerAction(done);
            }
            ActionField looping = new ActionField();
            looping.add(ActionIntent.IDLE, 0.5);
            looping.add(ActionIntent.EXPLORE, 0.5);
            governor.evaluate(looping, bot);
            assertTrue(looping.getWeights().keySet().stream().anyMatch(i -> i.getType() == ActionIntent.Type.MOVE_TO_TARGET),
                    "a detected loop is broken by a move");
        }
    }
}
