// Stand-in for the game's DiggerItem (not the real Minecraft code): a type for instanceof checks.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(String name) {
        super(name);
    }
}
