// Stand-in for the game's PathfinderMob (not the real Minecraft code): the concrete mob the host spawns.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<?> type, Level level) {
        super(type, level);
    }
}
