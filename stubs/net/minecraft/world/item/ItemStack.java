// Stand-in for the game's ItemStack (not the real Minecraft code): an item and a count. Using an edible
// stack eats one of it, unless the player's food bar is full.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public boolean m_41614_() { return !m_41619_() && item.getNutrition() > 0; }
    public void m_41774_(int n) { count -= n; }
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count); }
    public ItemStack m_255036_(int n) { return m_41619_() ? f_41583_ : new ItemStack(item, n); }

    /** Eats one when edible and the food bar is not full; a full bar fails, anything else does nothing. */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        if (!m_41614_()) return new InteractionResultHolder<>(InteractionResult.PASS, this);
        if (player.m_36324_().m_38702_() >= 20) return new InteractionResultHolder<>(InteractionResult.FAIL, this);
        // Eats at once, where the game eats only after the use runs for some ticks.
        player.m_36324_().eat(item.getNutrition());
        m_41774_(1);
        return new InteractionResultHolder<>(InteractionResult.CONSUME, this);
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
