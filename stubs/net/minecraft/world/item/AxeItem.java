// Stand-in for the game's AxeItem (not the real Minecraft code): a type for instanceof checks.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(String name) {
        super(name);
    }
}
