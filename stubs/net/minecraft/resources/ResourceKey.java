// Stand-in for the game's ResourceKey (not the real Minecraft code): a named key with value equality.
package net.minecraft.resources;

public record ResourceKey<T>(String location) {
    @Override
    public String toString() { return "ResourceKey[" + location + "]"; }
}
