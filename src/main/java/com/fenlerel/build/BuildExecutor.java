/*
 * Turns one ActionIntent into bot actions for placing, breaking and moving; any other type is only
 * logged at debug level. The perception argument is not read. Placing first checks that the
 * inventory holds the block's item, and breaking just hands the position to the bot. Moving sets a
 * single step toward the target, so it must be executed repeatedly until the bot is within the
 * stop threshold.
 */
package com.fenlerel.build;

import com.mojang.logging.LogUtils;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.body.BotEntity;
import com.fenlerel.perception.PerceptionSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class BuildExecutor {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static void execute(BotEntity bot, ActionIntent intent, PerceptionSystem.PerceptionResult perception) {
        if (intent == null) return;

        switch (intent.getType()) {
            case PLACE_BLOCK -> {
                // Targets are fetched by class. A missing target for a place or break intent logs
                // a warning and ends the call, while a missing move target does nothing silently.
                ActionIntent.PlaceBlockTarget target = intent.getTarget(ActionIntent.PlaceBlockTarget.class);
                if (target == null) {
                    LOGGER.warn("BuildExecutor: PLACE_BLOCK intent missing target");
                    return;
                }
                executePlaceBlock(bot, target.pos(), target.blockType());
            }
            case BREAK_BLOCK -> {
                BlockPos pos = intent.getTarget(BlockPos.class);
                if (pos == null) {
                    LOGGER.warn("BuildExecutor: BREAK_BLOCK intent missing target");
                    return;
                }
                executeBreakBlock(bot, pos);
            }
            case MOVE_TO_TARGET -> {
                Vec3 target = intent.getTarget(Vec3.class);
                if (target != null) {
                    Vec3 diff = target.m_82546_(bot.m_20182_());
                    // At or below 0.01 on diff.m_82556_() the move delta is zeroed, so the bot
                    // stops. Above it, the step is 0.3 times the direction on the two horizontal
                    // components with a vertical component of 0.
                    if (diff.m_82556_() > 0.01) {
                        Vec3 dir = diff.m_82541_();
                        Vec3 delta = new Vec3(dir.f_82479_ * 0.3, 0.0, dir.f_82481_ * 0.3);
                        bot.setMoveDelta(delta);
                        bot.setTargetLook(target);
                    } else {
                        bot.setMoveDelta(Vec3.f_82478_);
                    }
                }
            }
            default -> LOGGER.debug("BuildExecutor: Intent type {} not handled", intent.getType());
        }
    }

    private static void executePlaceBlock(BotEntity bot, BlockPos pos, Block blockType) {
        Item item = blockType.m_5456_();
        // Blocks whose item is null or equal to Items.f_41852_ are rejected before the inventory
        // is scanned.
        if (item == null || item == Items.f_41852_) {
            LOGGER.warn("BuildExecutor: No valid item for block {}", blockType);
            return;
        }

        // Check if bot has the block in inventory
        boolean found = false;
        // The scan stops at the first non-empty stack holding the item; only presence is checked,
        // not quantity.
        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                found = true;
                break;
            }
        }

        if (!found) {
            LOGGER.warn("BuildExecutor: Bot does not have block {} in inventory", blockType);
            return;
        }

        // The block is equipped before placeBlockAt is called, so placement uses the equipped
        // item.
        bot.equipBlock(blockType);
        bot.placeBlockAt(pos, blockType);
    }

    private static void executeBreakBlock(BotEntity bot, BlockPos pos) {
        bot.setTargetBreakPos(pos);
    }
}
