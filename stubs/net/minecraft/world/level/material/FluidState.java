// Stand-in for the game's FluidState (not the real Minecraft code): water or nothing.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class FluidState {
    private final boolean water;

    public FluidState(boolean water) {
        this.water = water;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return water && FluidTags.f_13131_.equals(tag);
    }
}
