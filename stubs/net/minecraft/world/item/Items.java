// Stand-in for the game's Items (not the real Minecraft code): the air item, and one food for the host.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    public static final Item f_41852_ = Blocks.AIR.m_5456_();
    public static final Item APPLE = new Item("apple", 4);
}
