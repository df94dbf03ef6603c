// Stand-in for the game's Mob (not the real Minecraft code): goal selectors (plain lists), navigation
// that walks straight toward its target, a look control, an attack target, and a melee hit.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private static final float ATTACK_DAMAGE = 3f;

    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        if (!noAi) navigation.tick();
        super.m_8119_();
    }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity t) { target = t; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    /** Marks the mob as never despawning; nothing despawns in the stand-in. */
    public void m_21530_() {}

    public boolean m_7327_(Entity victim) {
        // Always 3 damage; the game reads attack damage and knockback attributes.
        return victim instanceof LivingEntity living && living.m_6469_(new DamageSource("mob", this), ATTACK_DAMAGE);
    }
}
