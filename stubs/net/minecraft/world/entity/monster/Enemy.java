// Stand-in for the game's Enemy marker (not the real Minecraft code).
package net.minecraft.world.entity.monster;

public interface Enemy {}
