// Stand-in for the game's TieredItem (not the real Minecraft code): a type for instanceof checks.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(String name) {
        super(name);
    }
}
