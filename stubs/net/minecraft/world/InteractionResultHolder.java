// Stand-in for the game's InteractionResultHolder (not the real Minecraft code): a result and its object.
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult result, T object) {}
