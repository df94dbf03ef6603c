/*
 * Checks before building whether a template can be placed at startPos. It records per-block
 * material shortfalls, positions out of reach, scaffold spots and positions already occupied in a
 * ValidationResult. isValid holds only when shortages, unreachable positions and blocked positions
 * are all empty; scaffold positions do not affect it. canReach, needsScaffold and countInInventory
 * are public and can be used on their own.
 */
package com.fenlerel.build;

import com.mojang.logging.LogUtils;
import com.fenlerel.body.BotEntity;
import com.fenlerel.structure.StructureTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class BuildValidator {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * All fields are public and mutable, and validate fills a fresh instance on each call.
     */
    public static class ValidationResult {
        public boolean isValid = false;
        public Map<Block, Integer> missingMaterials = new HashMap<>();
        public List<BlockPos> inaccessiblePositions = new ArrayList<>();
        public List<BlockPos> blockedPositions = new ArrayList<>();
        public List<BlockPos> scaffoldPositions = new ArrayList<>();
    }

    public static ValidationResult validate(BotEntity bot, StructureTemplate template, BlockPos startPos) {
        ValidationResult result = new ValidationResult();

        // Check materials
        Map<Block, Integer> required = new HashMap<>();
        for (StructureTemplate.TemplateBlock tb : template.getBlocks()) {
            if (tb.required()) {
                required.merge(tb.blockType(), 1, Integer::sum);
            }
        }

        for (Map.Entry<Block, Integer> entry : required.entrySet()) {
            int have = countInInventory(bot, entry.getKey());
            int need = entry.getValue();
            if (have < need) {
                // The shortfall is stored, not the full need: needing 12 and having 5 records 7.
                result.missingMaterials.put(entry.getKey(), need - have);
            }
        }

        // Check accessibility
        for (StructureTemplate.TemplateBlock tb : template.getBlocks()) {
            // This loop and the blocked-position loop cover every template block, not only the
            // required ones.
            BlockPos abs = startPos.m_121955_(tb.offset());
            if (!canReach(bot, abs)) {
                result.inaccessiblePositions.add(abs);
                if (needsScaffold(bot, abs)) {
                    // Scaffolding is considered only for unreachable positions, and abs.m_7495_()
                    // is recorded rather than the target itself.
                    result.scaffoldPositions.add(abs.m_7495_());
                }
            }
        }

        // Check blocked positions
        for (StructureTemplate.TemplateBlock tb : template.getBlocks()) {
            BlockPos abs = startPos.m_121955_(tb.offset());
            BlockState state = bot.m_9236_().m_8055_(abs);
            // A position counts as blocked when its state fails both the m_60795_ and m_247087_
            // checks, whatever block the template wants there.
            if (!state.m_60795_() && !state.m_247087_()) {
                result.blockedPositions.add(abs);
            }
        }

        result.isValid = result.missingMaterials.isEmpty()
                && result.inaccessiblePositions.isEmpty()
                && result.blockedPositions.isEmpty();

        return result;
    }

    public static boolean canReach(BotEntity bot, BlockPos target) {
        double reachRange = 2.5;
        Vec3 targetCenter = Vec3.m_82512_(target);
        double distSq = bot.m_20182_().m_82557_(targetCenter);
        // Squared distances are compared, so the limit is 6.25; a distance of 2.4 (5.76) is in
        // range and 2.6 (6.76) is not.
        if (distSq <= reachRange * reachRange) {
            return true;
        }

        // Out of range: reachable only if a solid block sits below the target
        BlockState blockBelow = bot.m_9236_().m_8055_(target.m_7495_());
        // When this check passes there is no distance limit at all, so a far target counts as
        // reachable.
        if (blockBelow.m_280296_()) {
            return true;
        }
        return false;
    }

    public static boolean needsScaffold(BotEntity bot, BlockPos target) {
        int heightDiff = target.m_123342_() - bot.m_20183_().m_123342_();
        // The difference is taken from the m_123342_ values: a target 3 higher returns true, 2
        // higher returns false, and lower targets never do.
        return heightDiff > 2;
    }

    public static int countInInventory(BotEntity bot, Block block) {
        int count = 0;
        // The item is resolved once before the loop; the stack sizes of every matching non-empty
        // stack are added together.
        Item item = block.m_5456_();
        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }
}
