/*
 * Drives the bot's building end to end in a TestHost world and also checks the planning pieces on
 * their own. The end-to-end tests give the bot blocks, call AIController.startBuild and tick the
 * host. They judge the result with standsComplete, which compares the level against a
 * TemplateLibrary template, and with lastDecisionTick, which reads DECISION events back from the
 * persistent store. The other tests call BuildPlanner, BuildValidator, BuildProgress and
 * TemplateLibrary directly and pin their counts. Each host opens in try-with-resources on the
 * temporary directory, so it is closed even when an assertion fails.
 */
package com.fenlerel.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlerel.TestHost;
import com.fenlerel.ai.AIController;
import com.fenlerel.body.BotEntity;
import com.fenlerel.body.InventorySystem;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.memory.PersistentMemoryManager;
import com.fenlerel.structure.StructureTemplate;
import com.fenlerel.structure.TemplateLibrary;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

class BuildTest {
    @TempDir Path world;

    /** Whether the template's blocks, and no others of their kinds, stand in the level as the template lays them out. */
    private static boolean standsComplete(TestHost host, String name) {
        List<StructureTemplate.TemplateBlock> blocks = TemplateLibrary.getTemplate(name).getBlocks();
        // Collects every position whose state passes m_60713_ against any type the template uses,
        // so a block of one of those types anywhere in the level is counted too.
        List<BlockPos> placed = host.level.getBlocks().entrySet().stream()
                .filter(e -> blocks.stream().anyMatch(b -> e.getValue().m_60713_(b.blockType())))
                .map(Map.Entry::getKey).toList();
        // Without this return, the min calls below would call getAsInt on an empty OptionalInt and
        // throw instead of answering false.
        if (placed.isEmpty()) return false;
        // The corner takes the lowest x, y and z over the placed positions separately, and each
        // template offset is added to it; placed blocks at (0,64,2), (0,65,2) and (0,66,2) give
        // the corner (0,64,2).
        BlockPos corner = new BlockPos(placed.stream().mapToInt(BlockPos::m_123341_).min().getAsInt(),
                placed.stream().mapToInt(BlockPos::m_123342_).min().getAsInt(),
                placed.stream().mapToInt(BlockPos::m_123343_).min().getAsInt());
        // The size check rejects extra blocks of the template's types, and the per-offset check
        // rejects the right count in the wrong shape.
        return placed.size() == blocks.size() && blocks.stream()
                .allMatch(b -> host.level.m_8055_(corner.m_121955_(b.offset())).m_60713_(b.blockType()));
    }

    private static long lastDecisionTick() {
        // Flushing first pushes events still held in memory into the store that loadEntityMemory
        // reads.
        PersistentMemoryManager.getInstance().flushAll();
        // Gives -1 when no DECISION is stored, so a later call returning a larger value shows that
        // a fresh decision was logged in between.
        return PersistentMemoryManager.getInstance().loadEntityMemory(BotEntity.BOT_UUID).stream()
                .filter(e -> MemorySystem.MemoryEvent.Type.DECISION.name().equals(e.type))
                .mapToLong(e -> e.timestamp).max().orElse(-1);
    }

    @Test
    void wallIsBuiltWhenTheBotCarriesItsBlocksAndRefusedOtherwise() {
        try (TestHost host = new TestHost(world).ground(12)) {
            BotEntity bot = host.bot();
            // Map.copyOf takes a snapshot, so the comparison below is against the level as it
            // stood before the refused start.
            Map<BlockPos, BlockState> before = Map.copyOf(host.level.getBlocks());
            assertFalse(AIController.startBuild("wall"));
            host.tick(20);
            assertEquals(before, host.level.getBlocks(), "a refused build changes nothing");

            // Ten items go in, and the zero count asserted after the build shows the wall used all
            // ten.
            bot.m_150109_().add(new ItemStack(Blocks.f_50652_.m_5456_(), 10));
            assertTrue(AIController.startBuild("wall"));
            assertTrue(host.tickUntil(4000, () -> standsComplete(host, "wall")), "every block of the wall is placed");
            assertEquals(0, InventorySystem.countBlocks(bot, Blocks.f_50652_));

            // The first 20 ticks pass before the baseline is read, so the decision must come from
            // the 200 ticks after it.
            host.tick(20);
            long built = lastDecisionTick();
            host.tick(200);
            assertTrue(lastDecisionTick() > built, "the bot decides for itself again once the wall stands");
        }
    }

    @Test
    void templatesThatRiseAboveTheBotAreFinished() {
        try (TestHost host = new TestHost(world).ground(12)) {
            host.bot().m_150109_().add(new ItemStack(Blocks.f_49999_.m_5456_(), 3));
            // m_146926_(80) is called before the start, and the check at (0,64,2) shows the site
            // did not move with that change.
            host.bot().m_146926_(80);
            assertTrue(AIController.startBuild("pillar"));
            assertTrue(host.tickUntil(3000, () -> standsComplete(host, "pillar")), "the top of the pillar is placed");
            assertTrue(host.level.m_8055_(new BlockPos(0, 64, 2)).m_60713_(Blocks.f_49999_),
                    "two blocks ahead, though the bot looked down when it began");
        }
    }

    @Test
    void buildWhoseSiteTheBotCannotReachIsGivenUp() {
        try (TestHost host = new TestHost(world).ground(12)) {
            BotEntity bot = host.bot();
            bot.m_150109_().add(new ItemStack(Blocks.f_49999_.m_5456_(), 3));
            assertTrue(AIController.startBuild("pillar"));
            // The baseline is read right after the start, so a larger value later means the bot
            // made a new decision of its own.
            long started = lastDecisionTick();
            // The bot is held six blocks behind the site of the first block.
            host.tickUntil(600, () -> {
                bot.m_6034_(0.5, 64, -3.5);
                return false;
            });
            assertTrue(lastDecisionTick() > started, "the bot decides for itself again");
            assertFalse(host.level.getBlocks().values().stream().anyMatch(s -> s.m_60713_(Blocks.f_49999_)));
        }
    }

    @Test
    void plannerCountsOnlyRequiredBlocksAndValidatorNamesWhatIsMissingOrInTheWay() {
        try (TestHost host = new TestHost(world).ground(12)) {
            BotEntity bot = host.bot();
            StructureTemplate farm = TemplateLibrary.getTemplate("farm");
            BlockPos start = new BlockPos(0, 64, 2);
            // Three of this block fall short of the farm's needs, and the planner answers with an
            // empty plan, not a partial one.
            bot.m_150109_().add(new ItemStack(Blocks.f_50493_.m_5456_(), 3));
            assertTrue(BuildPlanner.planWithInventoryCheck(farm, start, bot).isEmpty(), "three dirt are not enough");

            // With a fourth, the plan holds 8 * 3 = 24 entries, so the entries beyond the four
            // blocks are not demanded from the inventory.
            bot.m_150109_().add(new ItemStack(Blocks.f_50493_.m_5456_(), 1));
            assertEquals(8 * 3, BuildPlanner.planWithInventoryCheck(farm, start, bot).size(),
                    "the optional corner logs are planned but not required");

            // One block on the start position makes that the only blocked position while the
            // carried blocks still cover the materials, so the obstruction alone makes the result
            // invalid.
            host.level.setBlock(start, Blocks.f_50652_);
            BuildValidator.ValidationResult farmCheck = BuildValidator.validate(bot, farm, start);
            assertEquals(List.of(start), farmCheck.blockedPositions);
            assertTrue(farmCheck.missingMaterials.isEmpty());
            assertFalse(farmCheck.isValid);

            // The bot carries neither of the house's two block types, so the missing counts are
            // the full 18 and 15.
            BuildValidator.ValidationResult houseCheck =
                    BuildValidator.validate(bot, TemplateLibrary.getTemplate("small_house"), new BlockPos(0, 64, 6));
            assertEquals(Map.of(Blocks.f_50705_, 18, Blocks.f_50652_, 15), houseCheck.missingMaterials,
                    "each corner wall block is counted once");
            assertEquals(15 + 9, houseCheck.inaccessiblePositions.size(), "walls and roof are out of reach with air below");
            assertEquals(9, houseCheck.scaffoldPositions.size(), "only the roof is more than two blocks up");
            assertTrue(houseCheck.scaffoldPositions.stream().allMatch(p -> p.m_123342_() == 66));
        }
    }

    @Test
    void progressRetriesAPositionThreeTimesAndCountsFailuresOverAll() {
        // Each position may be retried three times, and failures are also tallied across
        // positions.
        BuildProgress progress = new BuildProgress(4);
        BlockPos a = new BlockPos(1, 2, 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(progress.shouldRetry(a));
            progress.fail(a);
        }
        assertFalse(progress.shouldRetry(a));
        // Two more failures make five in all over three positions, which is not yet repeated
        // failure; a sixth, at a fourth position, is.
        for (int i = 0; i < 2; i++) progress.fail(new BlockPos(i, 0, 0));
        assertFalse(progress.hasFailedRepeatedly());
        progress.fail(new BlockPos(9, 0, 0));
        assertTrue(progress.hasFailedRepeatedly());

        // One success out of four gives 0.25, and a zero-block build reads as 0 percent yet
        // complete.
        progress.succeed();
        assertEquals(0.25f, progress.completionPercent());
        assertFalse(progress.isComplete());
        assertEquals(0f, new BuildProgress(0).completionPercent());
        assertTrue(new BuildProgress(0).isComplete());
    }

    @Test
    void unknownTemplateFallsBackToANewShelter() {
        assertEquals(null, TemplateLibrary.getTemplate("castle"));
        // getOrDefault answers with a separate shelter object that is equal to the stored shelter
        // in blocks and bounding box.
        StructureTemplate fallback = TemplateLibrary.getOrDefault("castle");
        assertEquals("shelter", fallback.getName());
        assertTrue(fallback != TemplateLibrary.getTemplate("shelter"));
        assertEquals(TemplateLibrary.getTemplate("shelter").getBlocks(), fallback.getBlocks());
        assertEquals(new BlockPos(3, 4, 3), fallback.getBoundingBox());
    }
}
