// Stand-in for the game's LevelResource (not the real Minecraft code): a folder name inside the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {}
