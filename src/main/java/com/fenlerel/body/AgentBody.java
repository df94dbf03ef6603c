/*
 * Defines a controllable body: callers issue look, move, flee, attack and stop commands, and by
 * default position and removal status are read from entity().
 */
package com.fenlerel.body;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public interface AgentBody {
    LivingEntity entity();

    default Vec3 position() {
        return entity().m_20182_();
    }

    default boolean isRemoved() {
        return entity().m_213877_() || !entity().m_6084_();
    }

    void lookAt(Vec3 target);

    void moveTo(Vec3 target, double speed);

    void moveAwayFrom(Vec3 threat, double speed);

    void attack(LivingEntity target);

    void stopMoving();
}
