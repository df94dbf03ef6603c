// Stand-in for the game's InteractionHand (not the real Minecraft code).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
