// Stand-in for the game's ServerPlayerGameMode (not the real Minecraft code): holds the player's game type.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    /** Changes the game type; true when it was another one. */
    public boolean m_143473_(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        return true;
    }

    public GameType getGameModeForPlayer() { return gameType; }
}
