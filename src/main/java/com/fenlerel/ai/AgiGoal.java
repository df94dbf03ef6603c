package com.fenlerel.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * The agent's goal, added at priority 0 while a mob is attached: it always runs and claims the mob's
 * movement and look, so the mob's own lower goals do not steer it while the agent does.
 */
public class AgiGoal extends Goal {
    public AgiGoal() {
        // Claiming MOVE and LOOK excludes other goals that claim those flags while this one runs.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // This always returns true, so the goal can start whenever it is present.
        return true;
    }
}
