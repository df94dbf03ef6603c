// Stand-in for the game's Blocks (not the real Minecraft code): air and the five blocks the mod names.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block("air");
    public static final Block f_49999_ = new Block("oak_log", BlockTags.f_144280_);
    public static final Block f_50125_ = new Block("snow");
    public static final Block f_50493_ = new Block("dirt");
    public static final Block f_50652_ = new Block("cobblestone", BlockTags.f_144282_);
    public static final Block f_50705_ = new Block("oak_planks", BlockTags.f_144280_);
}
