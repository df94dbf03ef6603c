// Stand-in for the game's InteractionResult (not the real Minecraft code).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** True when the action went through. */
    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; }
}
