/*
 * Picks a small idle look target for a mob and points its head at it on every tick, with no path
 * planning. tick() counts phases and, once the current behaviour's duration runs out, calls
 * select(), which uses fear, curiosity and boredom to choose a behaviour, a yaw offset, a pitch
 * and a new random duration. applyLook() turns those two angles into a point four blocks away for
 * the mob's look control. The state persists between calls, so one instance belongs to one mob.
 */
package com.fenlerel.core;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;

/**
 * FENLEREL Micro-Behaviour System.
 *
 * Per-tick idle micro-expressions for bots standing still.
 * Selects a tiny look target based on context (fear, curiosity, boredom).
 * No path planning, pure look direction.
 */
public class MicroBehaviorSystem {

    public enum Behavior { LOOK_AROUND, SNIFF, ALERT_SCAN, PAUSE, CURIOUS_TILT }

    private Behavior current = Behavior.PAUSE;
    private int phase = 0;
    /**
     * Starts at 20, so the first select() runs on the 20th tick. Until then the mob holds PAUSE
     * with zero offsets.
     */
    private int duration = 20;

    private double yawOffset = 0;
    private double pitch = 0;

    // ── Tick ────────────────────────────────────────────────────

    public void tick(Mob mob, float fear, float curiosity, float boredom) {
        phase++;
        // After a reselect, phase restarts at 0, so a new duration of 12 holds the chosen look for
        // 12 ticks.
        if (phase >= duration) {
            phase = 0;
            select(mob, fear, curiosity, boredom);
        }
        // Runs on every tick, not just on reselect, because the target is rebuilt from the mob's
        // current yaw and position. The look point follows the mob as it turns or moves.
        applyLook(mob);
    }

    // ── Selection ───────────────────────────────────────────────

    private void select(Mob mob, float fear, float curiosity, float boredom) {
        RandomSource rng = mob.m_217043_();
        float r = rng.m_188501_();

        // The branch order sets priority. Fear above 0.55 always wins, even if curiosity and
        // boredom are high.
        if (fear > 0.55f) {
            current      = Behavior.ALERT_SCAN;
            yawOffset    = (rng.m_188500_()-0.5) * 140;
            pitch        = (rng.m_188500_()-0.5) * 15;
            duration     = 6 + rng.m_188503_(10);

        } else if (curiosity > 0.55f && r < 0.45f) {
            current      = Behavior.CURIOUS_TILT;
            yawOffset    = (rng.m_188500_()-0.5) * 70;
            // The same r that let this branch run (r < 0.45) also picks the pitch. r = 0.2 gives a
            // fixed -18, and r = 0.35 gives a small random pitch.
            pitch        = r < 0.25f ? -18 : (rng.m_188500_()-0.5)*10;
            duration     = 18 + rng.m_188503_(22);

        } else if (boredom > 0.4f) {
            current      = Behavior.LOOK_AROUND;
            yawOffset    = (rng.m_188499_() ? 1 : -1) * (50 + rng.m_188500_()*50);
            pitch        = 0;
            duration     = 28 + rng.m_188503_(28);

        } else if (r < 0.30f) {
            current      = Behavior.SNIFF;
            yawOffset    = (rng.m_188500_()-0.5) * 20;
            pitch        = -20 - rng.m_188500_()*10;
            duration     = 12 + rng.m_188503_(12);

        } else {
            current      = Behavior.PAUSE;
            yawOffset    = (rng.m_188500_()-0.5) * 30;
            pitch        = (rng.m_188500_()-0.5) * 8;
            duration     = 20 + rng.m_188503_(20);
        }
    }

    private void applyLook(Mob mob) {
        double yawRad = Math.toRadians(mob.m_146908_() + yawOffset);
        double dist   = 4.0;
        double lx     = mob.m_20185_() - Math.sin(yawRad) * dist;
        // Pitch is applied as a vertical shift of pitch × 0.05 blocks, not as an angle. For
        // example, a SNIFF pitch of -25 lowers the target by 1.25 blocks.
        double ly     = mob.m_20188_() + pitch * 0.05;
        double lz     = mob.m_20189_() + Math.cos(yawRad) * dist;
        mob.m_21563_().m_24946_(lx, ly, lz);
    }

    public Behavior getCurrent() { return current; }
}
