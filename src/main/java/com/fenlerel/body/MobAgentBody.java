/*
 * Adapts a Mob to AgentBody. Looking goes through m_21563_(), while moving, fleeing and stopping
 * go through m_21573_(). attack either hits when close or walks towards the target. The
 * constructor calls m_21557_(false) on the mob, and the body carries a Homeostasis that
 * setHomeostasis can replace.
 */
package com.fenlerel.body;

import com.fenlerel.body.core.Homeostasis;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class MobAgentBody implements AgentBody {

    private final Mob mob;
    private Homeostasis homeostasis;

    public MobAgentBody(Mob mob) {
        this.mob = mob;
        this.mob.m_21557_(false);
        this.homeostasis = new Homeostasis();
    }

    public Mob mob() {
        return mob;
    }

    @Override
    public LivingEntity entity() {
        return mob;
    }

    public Homeostasis getHomeostasis() {
        return homeostasis;
    }

    public void setHomeostasis(Homeostasis homeostasis) {
        this.homeostasis = homeostasis;
    }

    @Override
    public Vec3 position() {
        // Same expression as the AgentBody default, read directly from the mob field.
        return mob.m_20182_();
    }

    @Override
    public boolean isRemoved() {
        return mob.m_213877_() || !mob.m_6084_();
    }

    @Override
    public void lookAt(Vec3 target) {
        mob.m_21563_().m_24946_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    @Override
    public void moveTo(Vec3 target, double speed) {
        lookAt(target);
        mob.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, speed);
    }

    @Override
    public void moveAwayFrom(Vec3 threat, double speed) {
        // direction runs from the threat to the mob. When its m_82556_() is below 0.001 the two
        // nearly coincide, so a random horizontal direction built from m_188500_() is used
        // instead. The destination is then derived from direction with the factor 8.0.
        Vec3 direction = mob.m_20182_().m_82546_(threat);
        // Standing on the threat: pick a random horizontal direction
        if (direction.m_82556_() < 0.001) {
            direction = new Vec3(mob.m_217043_().m_188500_() - 0.5, 0.0,
                    mob.m_217043_().m_188500_() - 0.5);
        }
        Vec3 target = mob.m_20182_().m_82549_(direction.m_82541_().m_82490_(8.0));
        mob.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, speed);
    }

    @Override
    public void attack(LivingEntity target) {
        if (target == null || !target.m_6084_()) return;
        lookAt(target.m_146892_());
        mob.m_6710_(target);
        // When m_20270_ is below 3.0, for example 2.5, the mob swings and calls m_7327_. At 5.0 it
        // only issues one moveTo at speed 1.15, so callers must call attack again to land a hit.
        if (mob.m_20270_(target) < 3.0f) {
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_7327_(target);
        } else {
            moveTo(target.m_20182_(), 1.15);
        }
    }

    @Override
    public void stopMoving() {
        mob.m_21573_().m_26573_();
    }
}
