// Stand-in for the game's player Inventory (not the real Minecraft code): 36 slots and a selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public int selected;

    public ItemStack m_36056_() { return f_35974_.get(selected); }
    public int m_6643_() { return f_35974_.size(); }
    public ItemStack m_8020_(int slot) { return f_35974_.get(slot); }

    /** Host side: puts the stack into the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        // Never merges into a matching stack, unlike the game.
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack);
                return true;
            }
        }
        return false;
    }
}
