// Stand-in for the game's BlockState (not the real Minecraft code): the single state of a block. Every
// block but air is a solid full cube; only air can be replaced.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean m_204336_(TagKey<Block> tag) { return block.hasTag(tag); }
    /** Can be replaced by placing a block. */
    public boolean m_247087_() { return m_60795_(); }
    /** Solid. */
    public boolean m_280296_() { return !m_60795_(); }
    public boolean m_60713_(Block other) { return block == other; }
    /** Air. */
    public boolean m_60795_() { return block == Blocks.AIR; }

    @Override
    public String toString() { return block.toString(); }
}
