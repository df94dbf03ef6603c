// Stand-in for the game's Block (not the real Minecraft code): a named block with its tags, one state and
// one block item.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;
    private final Item item;

    @SafeVarargs
    public Block(String name, TagKey<Block>... tags) {
        this.name = name;
        // Tags are fixed here, unlike data-driven game tags.
        this.tags = Set.of(tags);
        this.defaultState = new BlockState(this);
        this.item = new BlockItem(this);
    }

    public BlockState m_49966_() { return defaultState; }
    public Item m_5456_() { return item; }
    public boolean hasTag(TagKey<Block> tag) { return tags.contains(tag); }
    public String getName() { return name; }

    @Override
    public String toString() { return "Block{minecraft:" + name + "}"; }
}
