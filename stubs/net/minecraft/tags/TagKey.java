// Stand-in for the game's TagKey (not the real Minecraft code): a named tag.
package net.minecraft.tags;

public record TagKey<T>(String location) {}
