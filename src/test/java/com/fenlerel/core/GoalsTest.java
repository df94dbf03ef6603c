/*
 * Checks how GoalSystem.selectGoal chooses among EXPLORE, SURVIVE and GET_FOOD from the
 * MotivationVector that MotivationSystem.compute builds out of the bot and a fresh
 * PerceptionSystem scan. A nearby zombie passed the bot through m_6710_ lowers safety, and a low
 * food level raises hunger.
 */
package com.fenlerel.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenlerel.TestHost;
import com.fenlerel.ai.AttachedMobController;
import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionSystem;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

class GoalsTest {
    @TempDir Path world;

    @Test
    void targetedBotSurvivesStarvingBotSeeksFoodAndOtherwiseExplores() {
        try (TestHost host = new TestHost(world)) {
            BotEntity bot = host.bot();
            assertEquals(GoalSystem.Goal.EXPLORE, GoalSystem.selectGoal(MotivationSystem.compute(bot, PerceptionSystem.scan(bot))));

            // The zombie at z 4.5 is four blocks from the bot, and once m_6710_(bot) is called,
            // safety falls to 0.25.
            Mob zombie = host.spawn(EntityType.f_20501_, 0.5, 4.5);
            AttachedMobController.detach(zombie);
            zombie.m_6710_(bot);
            MotivationSystem.MotivationVector threatened = MotivationSystem.compute(bot, PerceptionSystem.scan(bot));
            assertEquals(0.25f, threatened.safety, 1e-4f, "a mob targeting the bot from 4 blocks leaves a quarter of its safety");
            assertEquals(GoalSystem.Goal.SURVIVE, GoalSystem.selectGoal(threatened));

            // The zombie stays nearby after m_6710_(null), yet with food level 4, which gives
            // hunger 0.8, the goal is GET_FOOD rather than SURVIVE.
            zombie.m_6710_(null);
            bot.m_36324_().setFoodLevel(4);
            MotivationSystem.MotivationVector starving = MotivationSystem.compute(bot, PerceptionSystem.scan(bot));
            assertEquals(0.8f, starving.hunger, 1e-4f);
            assertEquals(GoalSystem.Goal.GET_FOOD, GoalSystem.selectGoal(starving));
        }
    }
}
