// Stand-in for the game's UseOnContext (not the real Minecraft code): who clicked which block face.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final BlockHitResult hitResult;

    /**
     * The hand argument is dropped.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this.player = player;
        this.hitResult = hitResult;
    }

    public Player getPlayer() { return player; }
    public BlockHitResult getHitResult() { return hitResult; }
}
