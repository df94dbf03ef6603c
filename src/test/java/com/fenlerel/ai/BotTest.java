/*
 * Tests the bot on its own. It moves by sampled decisions and records DECISION memories, and
 * ActionExecutor applies a block break and a single move step. Perception keeps an attacker in
 * focus and remembers entities that are out of view, and the decision field treats only hostiles
 * as threats. Finally, a hungry bot eats apples it holds and keeps the apples in a single stack.
 */
package com.fenlerel.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.TestHost;
import com.fenlerel.action.ActionExecutor;
import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.body.BotEntity;
import com.fenlerel.body.InventorySystem;
import com.fenlerel.core.DecisionEngine;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.perception.PerceptionResult;
import com.fenlerel.perception.PerceptionSystem;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class BotTest {
    @TempDir Path world;

    @Test
    void botSamplesIntentsAndItsActionsReachTheWorld() {
        // Each part uses its own subfolder, so the second server starts from a clean world.
        try (TestHost host = new TestHost(world.resolve("a")).ground(16)) {
            BotEntity bot = host.bot();
            Vec3 start = bot.m_20182_();
            assertTrue(host.tickUntil(2000, () -> bot.m_20182_().m_82554_(start) > 2), "the bot moves by its own decisions");
        }
        // Read after close, from the memory the stopped server saved under BOT_UUID.
        assertTrue(TestHost.savedEvents(world.resolve("a"), BotEntity.BOT_UUID).stream()
                .anyMatch(e -> MemorySystem.MemoryEvent.Type.DECISION.name().equals(e.type)), "its decisions are remembered");

        try (TestHost host = new TestHost(world.resolve("b")).ground(4)) {
            BotEntity bot = host.bot();
            BlockPos below = new BlockPos(0, 63, 0);
            ActionExecutor.execute(bot, ActionIntent.breakBlock(below), PerceptionSystem.scan(bot));
            // The executed break shows in the world only after the level ticks once.
            host.level.tick();
            assertTrue(host.level.m_46859_(below), "a break empties the cell");

            Vec3 before = bot.m_20182_();
            ActionExecutor.execute(bot, ActionIntent.moveTo(new Vec3(10.5, 64, 0.5)), PerceptionSystem.scan(bot));
            host.level.tick();
            // One move tick shifts the bot exactly 0.3 blocks along x toward a target about 10
            // blocks away.
            assertEquals(0.3, bot.m_20182_().f_82479_ - before.f_82479_, 1e-9, "a move steps toward the target");

            // The bot spawned at server start already holds BOT_UUID in this level.
            assertNull(BotEntity.spawn(host.level, new BlockPos(3, 64, 3)), "the level refuses a second bot with the same UUID");
        }
    }

    @Test
    void perceptionRemembersWhatItSawAndFindsRoomForAThreat() {
        try (TestHost host = new TestHost(world)) {
            BotEntity bot = host.bot();
            // Four cows stand in a line straight ahead at z 10.5 to 13.5, and the zombie stands
            // behind them at 15.5, aimed at the bot.
            for (int i = 0; i < 4; i++) host.spawn(EntityType.f_20557_, 0.5, 10.5 + i);
            Mob zombie = host.spawn(EntityType.f_20501_, 0.5, 15.5);
            zombie.m_6710_(bot);
            PerceptionResult ahead = PerceptionSystem.scan(bot);
            assertTrue(ahead.attentionFocus.getAll().stream().anyMatch(f -> f.target == zombie),
                    "the zombie attacking the bot displaces one of four far cows");

            // Turned to yaw 180, the bot has nothing left in view.
            bot.m_146922_(180);
            PerceptionResult behind = PerceptionSystem.scan(bot);
            assertTrue(behind.visibleEntities.isEmpty());
            // Five entities are remembered: the four cows and the zombie.
            assertEquals(5, behind.visualMemory.recallNearby(bot.m_20182_(), 32).size(), "what was seen is still remembered");
        }
    }

    @Test
    void decisionFieldTakesOnlyEnemiesForThreats() {
        try (TestHost host = new TestHost(world)) {
            BotEntity bot = host.bot();
            Mob cow = host.spawn(EntityType.f_20557_, 0.5, 5.5);
            Mob zombie = host.spawn(EntityType.f_20501_, 0.5, 9.5);
            ActionField field = new ActionField();
            DecisionEngine.populateActionField(PerceptionSystem.scan(bot), field, null);
            // The cow at z 5.5 is nearer than the zombie at z 9.5, yet no intent is aimed at it.
            assertTrue(field.getWeights().keySet().stream().noneMatch(i -> i.getTarget() == cow), "the nearer cow is no threat");
            assertTrue(field.getWeights().keySet().stream().anyMatch(i -> i.getTarget() == zombie));
        }
    }

    @Test
    void hungryBotEatsWhenFoodIsInSight() {
        try (TestHost host = new TestHost(world)) {
            BotEntity bot = host.bot();
            // Slot 0 holds one block and slot 5 holds sixteen apples, with the food level set to
            // 2.
            bot.m_150109_().f_35974_.set(0, new ItemStack(Blocks.f_50652_.m_5456_(), 1));
            bot.m_150109_().f_35974_.set(5, new ItemStack(Items.APPLE, 16));
            bot.m_36324_().setFoodLevel(2);
            // The bot loses sight of food while it explores, looking at the ground ahead; each try
            // turns it level toward an apple dropped twelve blocks ahead.
            for (int tries = 0; tries < 30 && bot.m_36324_().m_38702_() <= 2; tries++) {
                host.food(bot.m_20185_(), bot.m_20189_() + 12);
                bot.m_146922_(0);
                bot.m_146926_(0);
                // Each try waits up to 200 ticks for the food level to rise above 2, over at most
                // 30 tries.
                host.tickUntil(200, () -> bot.m_36324_().m_38702_() > 2);
            }
            assertTrue(bot.m_36324_().m_38702_() > 2, "the bot eats");
            assertEquals(1, InventorySystem.countBlocks(bot, Blocks.f_50652_), "the block it held is kept");
            // Exactly one inventory slot may hold apples, so any apples picked up must have
            // stacked with the ones given.
            assertEquals(1, bot.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.APPLE).count(),
                    "the apples stand in one slot");
        }
    }
}
