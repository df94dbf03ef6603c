// Stand-in for the game's FluidTags (not the real Minecraft code).
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}

    /** Water. */
    public static final TagKey<Fluid> f_13131_ = new TagKey<>("minecraft:water");
}
