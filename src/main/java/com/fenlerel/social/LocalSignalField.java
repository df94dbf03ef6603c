package com.fenlerel.social;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Maintains local representations of present signals in the world.
 *
 * Signals: DANGER, RETREAT, FOOD, HELP, ATTACK, SAFE
 *
 * Each signal has:
 *   - Type
 *   - Position
 *   - Intensity (0.0–1.0, decays 0.7%/tick)
 *   - Source UUID (who emitted it)
 *   - Target UUID
 *
 * Decay: intensity -= 0.007 per tick (max signal → 0 in ~143 ticks / ~7 seconds).
 * This prevents signals from accumulating indefinitely and keeps the world responsive.
 */
public class LocalSignalField {

    public enum SignalType {
        DANGER,
        RETREAT,
        FOOD,
        HELP,
        ATTACK,
        SAFE
    }

    /**
     * One signal in the field.
     */
    public static final class Signal {
        public final SignalType type;
        public final Vec3 position;
        /** 0.0–1.0; decays each tick. */
        public float intensity;
        public final UUID sourceId;
        public final UUID targetId;

        Signal(SignalType type, Vec3 pos, float intensity, UUID source, UUID target) {
            this.type = type;
            this.position = pos;
            this.intensity = intensity;
            this.sourceId = source;
            this.targetId = target;
        }
    }

    private static final float DECAY_PER_TICK = 0.007f;
    private static final int MAX_SIGNALS = 256;

    // Level → signal field
    private static final Map<ResourceKey<Level>, LocalSignalField> INSTANCES = new ConcurrentHashMap<>();

    /**
     * The synchronized wrapper covers single calls, but the for-each loops in this class iterate
     * without holding its lock.
     */
    private final List<Signal> signals = Collections.synchronizedList(new ArrayList<>());

    private LocalSignalField() {}

    public static LocalSignalField forLevel(Level level) {
        // One field per dimension key, created on first use and shared by all callers for that
        // level.
        return INSTANCES.computeIfAbsent(level.m_46472_(), k -> new LocalSignalField());
    }

    // -----------------------------------------------------------------------
    //  Mutation
    // -----------------------------------------------------------------------

    /**
     * Broadcasts (or refreshes) a signal. If an identical signal (same type + same source) already
     * exists within 2 blocks, its intensity is refreshed rather than a duplicate added.
     */
    public void broadcast(SignalType type, Vec3 pos, float intensity,
                          UUID source, UUID target) {
        // Signals with no source are dropped, which keeps the refresh check below able to match by
        // source.
        if (intensity <= 0.0f || source == null) return;

        // Refresh matching signal from same source within range
        for (Signal s : signals) {
            if (s.sourceId != null && s.type == type && s.sourceId.equals(source)
                    && s.position.m_82557_(pos) < 4.0) {
                // A refresh keeps the higher of old and new intensity and never lowers it; the
                // stored position and target stay from the first signal.
                s.intensity = Math.min(1.0f, Math.max(s.intensity, intensity));
                return;
            }
        }

        if (signals.size() >= MAX_SIGNALS) {
            // When full, the oldest signal is evicted, giving first-in first-out order.
            signals.remove(0);
        }
        signals.add(new Signal(type, pos, Math.min(1.0f, intensity), source, target));
    }

    /** Clears the signal fields of all levels. */
    public static void clearAll() {
        // Drops every level's field; forLevel will create fresh empty ones afterwards.
        INSTANCES.clear();
    }

    // -----------------------------------------------------------------------
    //  Per-tick
    // -----------------------------------------------------------------------

    /**
     * Decay all signals. Called once per game tick.
     */
    public void tick() {
        signals.removeIf(s -> {
            // Decrement and removal happen in one pass, so a signal at 0.005 is gone on its next
            // tick.
            s.intensity -= DECAY_PER_TICK;
            return s.intensity <= 0f;
        });
    }

    // -----------------------------------------------------------------------
    //  Sensing
    // -----------------------------------------------------------------------

    /**
     * Returns the cumulative signal intensity of the given type within radius.
     * Multiple signals of the same type accumulate (capped at 1.0), simulating superposition.
     */
    public float senseIntensity(SignalType type, Vec3 pos, float radius) {
        float total = 0f;
        double radiusSq = (double) radius * radius;

        for (Signal s : signals) {
            if (s.type != type) continue;
            double distSq = s.position.m_82557_(pos);
            if (distSq > radiusSq) continue;

            // Linear falloff: intensity × (1 - dist/radius)
            float attenuation = 1.0f - (float) (Math.sqrt(distSq) / radius);
            total += s.intensity * attenuation;
        }

        // The cap means two strong overlapping signals read the same as one full signal.
        return Math.min(1.0f, total);
    }

    /**
     * Returns the strongest signal of the given type within radius.
     *
     * @return The strongest signal, or null if none.
     */
    public Signal strongest(SignalType type, Vec3 pos, float radius) {
        Signal best = null;
        double radiusSq = (double) radius * radius;

        for (Signal s : signals) {
            if (s.type != type) continue;
            if (s.position.m_82557_(pos) > radiusSq) continue;
            // Strict greater-than keeps the earliest signal on ties.
            if (best == null || s.intensity > best.intensity) {
                best = s;
            }
        }

        return best;
    }

    /**
     * Gathers all signals of the given type within radius.
     */
    public List<Signal> nearby(SignalType type, Vec3 pos, float radius) {
        // Returns the live Signal objects, so their intensity keeps changing after the call.
        List<Signal> result = new ArrayList<>();
        double radiusSq = (double) radius * radius;

        for (Signal s : signals) {
            if (s.type != type) continue;
            if (s.position.m_82557_(pos) > radiusSq) continue;
            result.add(s);
        }

        return result;
    }

    public int signalCount() {
        return signals.size();
    }
}
