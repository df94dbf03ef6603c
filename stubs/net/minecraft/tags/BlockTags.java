// Stand-in for the game's BlockTags (not the real Minecraft code): the two tool tags the mod reads.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    /** Mineable with an axe. */
    public static final TagKey<Block> f_144280_ = new TagKey<>("minecraft:mineable/axe");
    /** Mineable with a pickaxe. */
    public static final TagKey<Block> f_144282_ = new TagKey<>("minecraft:mineable/pickaxe");
}
