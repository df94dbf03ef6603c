/*
 * Static helpers that scan a BotEntity's inventory slot by slot, from 0 up to m_6643_(), to find,
 * count, equip, choose and eat items. Equipping swaps the found stack with the main-hand stack.
 * eatFood only swaps food into the hand and queues its use through triggerUseItem, leaving the use
 * itself to BotEntity's next m_8119_. The class holds no state apart from its logger.
 */
package com.fenlerel.body;

import com.mojang.logging.LogUtils;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

public class InventorySystem {

    private static final Logger LOGGER = LogUtils.getLogger();

    private InventorySystem() {}

    /**
     * Linear scan that returns the first matching slot index, or -1, which equipItem treats as not
     * found.
     */
    public static int findItem(BotEntity bot, Item item) {
        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasBlock(BotEntity bot, Block block, int count) {
        return countBlocks(bot, block) >= count;
    }

    public static int countBlocks(BotEntity bot, Block block) {
        int total = 0;
        Item item = block.m_5456_();
        if (item == null) return 0;
        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                // Adds up the sizes of all matching stacks. Stacks of 64 and 10 give 74, so
                // hasBlock(bot, block, 70) is true and hasBlock(bot, block, 80) is false.
                total += stack.m_41613_();
            }
        }
        return total;
    }

    public static boolean equipItem(BotEntity bot, Item item) {
        int slot = findItem(bot, item);
        if (slot == -1) {
            LOGGER.debug("InventorySystem: Item {} not found in inventory", item);
            return false;
        }

        // Both stacks are read before either write, so the swap loses neither of them.
        ItemStack handStack = bot.m_150109_().m_36056_();
        ItemStack foundStack = bot.m_150109_().m_8020_(slot);

        // Swap the found stack with the one currently held
        bot.m_150109_().f_35974_.set(slot, handStack);
        bot.m_21008_(InteractionHand.MAIN_HAND, foundStack);

        LOGGER.debug("InventorySystem: Equipped item {}", item);
        return true;
    }

    public static boolean equipBlock(BotEntity bot, Block block) {
        Item item = block.m_5456_();
        // Rejects a block whose m_5456_() is null or Items.f_41852_ before any search, logging a
        // warning rather than a debug message.
        if (item == null || item == Items.f_41852_) {
            LOGGER.warn("InventorySystem: Block {} has no valid item form", block);
            return false;
        }
        return equipItem(bot, item);
    }

    public static ItemStack getBestTool(BotEntity bot, Block block) {
        BlockState state = block.m_49966_();
        boolean needsPickaxe = state.m_204336_(BlockTags.f_144282_);
        // Both flags can be true, and then the first pickaxe or axe in slot order wins.
        boolean needsAxe = state.m_204336_(BlockTags.f_144280_);

        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            Item item = stack.m_41720_();
            if (item instanceof TieredItem) {
                if (needsPickaxe && item instanceof PickaxeItem) return stack;
                if (needsAxe && item instanceof AxeItem) return stack;
                // Only TieredItem stacks are considered. When neither tag applies, any DiggerItem
                // qualifies.
                if (!needsPickaxe && !needsAxe && item instanceof DiggerItem) return stack;
            }
        }
        // No matching tool: fall back to the first non-empty stack
        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) return stack;
        }
        return ItemStack.f_41583_;
    }

    public static Item findFood(BotEntity bot) {
        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            // Returns the Item of the first stack passing m_41614_(), not its slot, or null when
            // no stack does.
            if (stack.m_41614_() && !stack.m_41619_()) {
                return stack.m_41720_();
            }
        }
        return null;
    }

    public static boolean eatFood(BotEntity bot) {
        for (int i = 0; i < bot.m_150109_().m_6643_(); i++) {
            ItemStack stack = bot.m_150109_().m_8020_(i);
            if (stack.m_41614_() && !stack.m_41619_()) {
                // Swaps the food stack into the hand (the held item takes its slot), then queues
                // use for the next tick.
                bot.m_150109_().f_35974_.set(i, bot.m_21205_());
                bot.m_21008_(InteractionHand.MAIN_HAND, stack);
                // Returns true as soon as the use is queued. Whether anything is eaten depends on
                // BotEntity.m_8119_ handling shouldUseItem later.
                bot.triggerUseItem();
                LOGGER.debug("InventorySystem: Bot ate food {}", stack.m_41720_());
                return true;
            }
        }
        return false;
    }
}
