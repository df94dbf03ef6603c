// Stand-in for the game's Player (not the real Minecraft code): an inventory whose selected slot is the main
// hand, a food level, and a melee attack.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final float ATTACK_DAMAGE = 1f;

    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public Inventory m_150109_() { return inventory; }
    public FoodData m_36324_() { return foodData; }
    public boolean m_7500_() { return false; }

    @Override
    public Component m_7755_() { return Component.literal(profile.getName()); }

    @Override
    public ItemStack m_21205_() { return inventory.m_36056_(); }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        // Off-hand stacks are discarded here; the game stores them in the off-hand slot.
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.selected, stack);
    }

    public void m_5706_(Entity target) {
        // Fixed 1 damage here; the game's attack scales with the held item.
        if (target instanceof LivingEntity living) living.m_6469_(new DamageSource("player", this), ATTACK_DAMAGE);
    }
}
