// Stand-in for the game's ServerLevel (not the real Minecraft code): the server's level, with lookup by UUID.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** The entity with this UUID, or null. */
    public Entity m_8791_(UUID id) {
        return entityByUuid(id);
    }

    /** The world's spawn point. */
    public BlockPos m_220360_() {
        // Fixed here; the game's comes from level data.
        return new BlockPos(0, 64, 0);
    }
}
