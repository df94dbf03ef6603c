/*
 * Turns a StructureTemplate into an ordered list of ActionIntents anchored at startPos, using the
 * move, break and place types that BuildExecutor handles. plan emits the intents without checking
 * anything. planWithInventoryCheck first totals the required blocks per type, compares the totals
 * with the bot's inventory, and returns an empty list on any shortfall. Both methods are static
 * and keep no state between calls.
 */
package com.fenlerel.build;

import com.mojang.logging.LogUtils;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.body.BotEntity;
import com.fenlerel.structure.StructureTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class BuildPlanner {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static List<ActionIntent> plan(StructureTemplate template, BlockPos startPos) {
        List<ActionIntent> plan = new ArrayList<>();
        List<StructureTemplate.TemplateBlock> blocks = template.getBlocks();

        // Sort by Y then X then Z for bottom-up building
        List<StructureTemplate.TemplateBlock> sortedBlocks = new ArrayList<>(blocks);
        // List.sort is stable, so blocks that tie on all three keys keep their template order. A
        // block with a smaller first key always comes before one with a larger first key, whatever
        // the other two keys are.
        sortedBlocks.sort(Comparator
                .comparingInt((StructureTemplate.TemplateBlock b) -> b.offset().m_123342_())
                .thenComparingInt(b -> b.offset().m_123341_())
                .thenComparingInt(b -> b.offset().m_123343_()));

        for (StructureTemplate.TemplateBlock block : sortedBlocks) {
            // Each offset is added to startPos to get the world position.
            BlockPos absolutePos = startPos.m_121955_(block.offset());
            // Every block gets a move, a break and a place, in that order, so a template of 10
            // blocks yields 30 steps. The break is emitted even where the position is already
            // empty.
            plan.add(ActionIntent.moveTo(Vec3.m_82512_(absolutePos)));
            plan.add(ActionIntent.breakBlock(absolutePos));
            plan.add(ActionIntent.placeBlock(absolutePos, block.blockType()));
        }

        LOGGER.info("BuildPlanner: Generated plan with {} steps for template '{}'",
                plan.size(), template.getName());
        return plan;
    }

    public static List<ActionIntent> planWithInventoryCheck(StructureTemplate template, BlockPos startPos, BotEntity bot) {
        // Only blocks marked required are counted, but plan still emits intents for the
        // non-required ones as well.
        if (!hasSufficientMaterials(template, bot)) {
            LOGGER.warn("BuildPlanner: Insufficient materials for template '{}'", template.getName());
            // A new empty list is returned instead of null, so callers cannot tell a shortfall
            // from an empty template except through the log.
            return new ArrayList<>();
        }
        return plan(template, startPos);
    }

    private static boolean hasSufficientMaterials(StructureTemplate template, BotEntity bot) {
        Map<Block, Integer> requiredCounts = new HashMap<>();
        for (StructureTemplate.TemplateBlock block : template.getBlocks()) {
            if (!block.required()) continue;
            // Each required template block adds 1 to its block type's total; three stone entries
            // give stone a count of 3.
            requiredCounts.merge(block.blockType(), 1, Integer::sum);
        }

        for (Map.Entry<Block, Integer> entry : requiredCounts.entrySet()) {
            Block block = entry.getKey();
            int requiredCount = entry.getValue();
            int hasCount = countBlocksInInventory(bot, block);
            if (hasCount < requiredCount) {
                LOGGER.debug("BuildPlanner: Missing {} of {} (have {})",
                        requiredCount - hasCount, block, hasCount);
                // The check returns at the first shortfall. HashMap iteration order decides which
                // block type is logged.
                return false;
            }
        }
        return true;
    }

    private static int countBlocksInInventory(BotEntity bot, Block block) {
        int count = 0;
        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == block.m_5456_()) {
                // m_41613_ of every matching non-empty stack is summed, so materials spread across
                // several slots count together.
                count += stack.m_41613_();
            }
        }
        return count;
    }
}
