// Stand-in for the game's Item (not the real Minecraft code): a named item; a positive nutrition makes it
// edible.
package net.minecraft.world.item;

public class Item {
    private final String name;
    private final int nutrition;

    public Item(String name) {
        this(name, 0);
    }

    public Item(String name, int nutrition) {
        this.name = name;
        this.nutrition = nutrition;
    }

    public int getNutrition() { return nutrition; }

    @Override
    public String toString() { return name; }
}
