// Stand-in for the game's PickaxeItem (not the real Minecraft code): a type for instanceof checks.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(String name) {
        super(name);
    }
}
