// Stand-in for the game's Goal (not the real Minecraft code): a mob goal with the controls it claims.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** Whether the goal may start. */
    public abstract boolean m_8036_();

    public void m_7021_(EnumSet<Flag> claimed) {
        flags.clear();
        flags.addAll(claimed);
    }

    public EnumSet<Flag> m_7684_() { return flags; }
}
