// Stand-in for the game's Fluid (not the real Minecraft code): a type for fluid tags only.
package net.minecraft.world.level.material;

public class Fluid {}
