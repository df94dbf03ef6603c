package com.fenlerel.social;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * Bot attachment / loyalty system.
 *
 * Bots develop feelings of attachment for:
 *   • A "home" position
 *   • Individual allies
 * as well as the inverse — grief proportional to the bond when an ally is lost.
 *
 * All state is held in memory only.
 */
public class AttachmentSystem {

    // ---- Bond formation constants ----
    /** How much each tick of closeness increments a bond. */
    private static final float BOND_GROWTH_PER_TICK = 0.0004f;
    /** How much each tick of absence decrements a bond (slow decay — relationships persist). */
    private static final float BOND_DECAY_PER_TICK  = 0.00015f;

    /** Distance beyond the comfort radius over which homesickness ramps up to full. */
    private static final float HOME_PULL_DISTANCE = 40.0f;

    // ---- Fields ----
    /** Home position. May be null before first set. */
    private Vec3 homePosition;
    /** Distance from home within which the bot feels no homesickness. */
    private float homeComfortRadius = 10.0f;

    /**
     * Per-ally bond strength: 0.0 = no bond, 1.0 = strong bond.
     * Only entries with bond > 0 are kept.
     */
    private final Map<UUID, Float> allyBonds = new HashMap<>();

    // ---- Constructor ----
    public AttachmentSystem(Vec3 initialHome) {
        this.homePosition = initialHome;
    }

    // ------------------------------------------------------------------ //
    //  Bond formation                                                      //
    // ------------------------------------------------------------------ //

    /**
     * Call once per tick for every nearby ally.
     * Strengthens the bond over time (group formation).
     *
     * @param allyId  The ally's entity UUID.
     * @param closeness  0–1 where 1.0 = right next to us; negative values add nothing.
     */
    public void reinforceBond(UUID allyId, float closeness) {
        float current = allyBonds.getOrDefault(allyId, 0.0f);
        // Growth is linear in closeness; at full closeness a bond takes 2500 ticks to go from 0 to
        // 1.
        allyBonds.put(allyId, Math.min(1.0f, current + BOND_GROWTH_PER_TICK * Math.max(0.0f, closeness)));
    }

    /**
     * Call once per tick for every ally that is NOT nearby.
     * Slowly erodes the bond.
     */
    public void decayBond(UUID allyId) {
        float current = allyBonds.getOrDefault(allyId, 0.0f);
        // Dropping a zero or missing entry keeps the rule that only positive bonds are stored.
        if (current <= 0.0f) {
            allyBonds.remove(allyId);
            return;
        }
        // Decay is slower than growth: a full bond takes about 6667 absent ticks to vanish.
        float next = current - BOND_DECAY_PER_TICK;
        if (next <= 0.0f) {
            allyBonds.remove(allyId);
        } else {
            allyBonds.put(allyId, next);
        }
    }

    /**
     * Convenience: decay bonds for all known allies that were not seen this tick.
     *
     * @param seenThisTick  Set of UUIDs of allies seen this tick.
     */
    public void decayAbsentBonds(Set<UUID> seenThisTick) {
        // Decay every known bond that wasn't seen this tick
        Iterator<Map.Entry<UUID, Float>> it = allyBonds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Float> e = it.next();
            // A null set would throw here; callers must pass an empty set when no ally was seen.
            if (seenThisTick.contains(e.getKey())) continue; // active — skip decay
            float next = e.getValue() - BOND_DECAY_PER_TICK;
            if (next <= 0.0f) {
                // Removing through the iterator is required to avoid a
                // ConcurrentModificationException during the walk.
                it.remove();
            } else {
                e.setValue(next);
            }
        }
    }

    /** Returns bond strength for a specific ally (0 if none). */
    public float getBond(UUID allyId) {
        return allyBonds.getOrDefault(allyId, 0.0f);
    }

    /** Returns the strongest bond toward any known ally (0 if none). */
    public float maxBond() {
        // Streams over the values so an empty map falls back to 0.
        return allyBonds.values().stream().max(Float::compare).orElse(0.0f);
    }

    /**
     * Grief response when a specific ally is lost.
     * Grief is proportional to bond strength.
     *
     * @return The grief amount (0.0–1.5).
     */
    public float griefFor(UUID allyId) {
        float bond = getBond(allyId);
        // A full bond yields 1.5, above the 0 to 1 range FeelingsSystem clamps grief into.
        return bond * 1.5f;
    }

    /** Returns an unmodifiable view of all known bonds. */
    public Map<UUID, Float> getAllyBonds() {
        // Read-only view backed by the live map, so later bond changes show through it.
        return Collections.unmodifiableMap(allyBonds);
    }

    // ------------------------------------------------------------------ //
    //  Homesickness                                                         //
    // ------------------------------------------------------------------ //

    /**
     * Returns a 0–1 pull strength indicating how much the bot wants to return home.
     * 0 = comfortable at home / no external pull.
     * 1 = powerfully drawn to go back.
     *
     * @param currentPos  The bot's current world position.
     * @return homeward pull 0–1
     */
    public float homesickness(Vec3 currentPos) {
        if (homePosition == null) return 0.0f;
        // Euclidean distance in all three axes, so height away from home counts too.
        float dist = (float) currentPos.m_82554_(homePosition);
        // Pull ramps from 0 at comfort radius to 1 at HOME_PULL_DISTANCE beyond it; with radius
        // 10, a distance of 30 gives (30 - 10) / 40 = 0.5.
        if (dist <= homeComfortRadius) return 0.0f;
        return Math.min(1.0f, (dist - homeComfortRadius) / HOME_PULL_DISTANCE);
    }

    /**
     * Homesickness plus an extra pull at night (bots think of shelter).
     * No pull at all while in danger.
     */
    public float homePull(Vec3 currentPos, boolean isNight, boolean inDanger) {
        if (homePosition == null) return 0.0f;
        float sick = homesickness(currentPos);
        float nightBonus = isNight ? 0.3f : 0.0f;
        // Checked after the night bonus is computed, but danger always wins, so the result is 0
        // regardless.
        if (inDanger) return 0.0f; // no homeward pull while in danger
        return Math.min(1.0f, sick + nightBonus);
    }

    // ------------------------------------------------------------------ //
    //  Home access                                                          //
    // ------------------------------------------------------------------ //

    public Vec3 getHome() { return homePosition; }

    /** Update home (e.g. when bot settles somewhere new). */
    public void setHome(Vec3 pos) { this.homePosition = pos; }

    public float getHomeComfortRadius() { return homeComfortRadius; }
    /**
     * No bounds check; a negative radius makes every distance count as away from home.
     */
    public void  setHomeComfortRadius(float r) { this.homeComfortRadius = r; }
}
