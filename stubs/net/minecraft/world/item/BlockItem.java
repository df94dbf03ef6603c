// Stand-in for the game's BlockItem (not the real Minecraft code): places its block against the clicked
// face when that cell is air, and uses up one of the stack.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        super(block.getName());
        this.block = block;
    }

    public Block m_40614_() { return block; }

    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.getPlayer().m_9236_();
        BlockPos target = ctx.getHitResult().m_82425_().m_121945_(ctx.getHitResult().m_82434_());
        ItemStack stack = ctx.getPlayer().m_21205_();
        if (stack.m_41720_() != this || !level.m_46859_(target)) return InteractionResult.FAIL;
        // Entities in the target cell and creative mode are ignored, unlike the game.
        level.setBlock(target, block);
        stack.m_41774_(1);
        return InteractionResult.SUCCESS;
    }
}
