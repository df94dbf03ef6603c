// Stand-in for the game's LivingEntity (not the real Minecraft code): health, a main hand, and damage; a
// death posts LivingDeathEvent with the damage source and removes the entity.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final float maxHealth = 20f;
    private float health = maxHealth;
    private ItemStack mainHand = ItemStack.f_41583_;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level, 0.6f, 1.8f);
    }

    public float m_21223_() { return health; }
    public float m_21233_() { return maxHealth; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    public ItemStack m_21205_() { return mainHand; }
    public void m_21008_(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) mainHand = stack; }

    /** Swings the arm: nothing to show here. */
    public void m_6674_(InteractionHand hand) {}

    /** Hurt: lowers health; the blow that brings it to zero posts the death event. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        // No armor or hurt cooldown here, and removal is immediate, unlike the game.
        health = Math.max(0f, health - amount);
        if (health <= 0f) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            m_146870_();
        }
        return true;
    }
}
