// Stand-in for the game's LightLayer (not the real Minecraft code).
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
