// Stand-in for the game's GameType (not the real Minecraft code).
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE }
