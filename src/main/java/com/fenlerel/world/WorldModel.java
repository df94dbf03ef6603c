package com.fenlerel.world;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.phys.Vec3;

/**
 * Spatial belief grid — maps world zones to semantic beliefs.
 *
 * This lets Fenlerel remember not just WHAT happened, but WHERE:
 *   - "food was found near coordinates X"
 *   - "danger occurred in that area"
 *   - "this area feels safe / unsafe"
 *   - "the bot has not explored here yet"
 *
 * Uses a coarse grid (configurable resolution) for memory efficiency.
 * Once more than 2000 cells are active, low-familiarity cells are evicted.
 *
 * This is not a pathfinder. It is a memory-weighted spatial probability field.
 */
public class WorldModel {

    // ─── Resolution ───────────────────────────────────────────────────

    /** Grid cell size in blocks. Larger = coarser memory, faster lookup. */
    private static final int DEFAULT_RESOLUTION = 8;

    /** Active cell count above which low-familiarity cells are evicted. */
    private static final int MAX_CELLS = 2000;

    // ─── Belief types ─────────────────────────────────────────────────

    public static final class ZoneBelief {
        public float danger       = 0.0f;  // 0-1
        public float food         = 0.0f;  // 0-1
        public float safety       = 0.0f;  // 0-1
        public float familiarity  = 0.0f;  // 0-1 (how well known)

        /**
         * Needs both some familiarity and low danger, so a fresh cell is never safe.
         */
        public boolean isSafe()        { return familiarity > 0.25f && danger < 0.25f; }
        public boolean hasFood()       { return food > 0.15f; }
        public boolean isUnknown()     { return familiarity < 0.05f; }
        /**
         * Can go negative when safety outweighs danger; ranges from -0.4 to 1.
         */
        public float hostility()       { return danger - safety * 0.4f; }
    }

    // ─── Grid storage ─────────────────────────────────────────────────

    private final int resolution;
    private final Map<Long, ZoneBelief> grid = new HashMap<>();

    // ─── Decay rates (per tick) — slow forgetting ────────────────────

    private static final float DANGER_DECAY      = 0.9997f;  // danger fades slowly
    private static final float FOOD_DECAY        = 0.9995f;  // food fades faster
    private static final float SAFETY_DECAY      = 0.9999f;  // safety memory lasts long
    private static final float FAMILIARITY_DECAY = 0.99998f; // barely forgets familiarity

    // ─── Constructors ────────────────────────────────────────────────

    public WorldModel() {
        this.resolution = DEFAULT_RESOLUTION;
    }

    public WorldModel(int resolution) {
        this.resolution = resolution > 0 ? resolution : DEFAULT_RESOLUTION;
    }

    // ─── Cell key ─────────────────────────────────────────────────────

    private long key(Vec3 pos) {
        int r = this.resolution > 0 ? this.resolution : DEFAULT_RESOLUTION;
        // Math.floor instead of a plain cast so negative coordinates land in the right cell: x=-3
        // with r=8 gives cell -1, not 0.
        int gx = (int) Math.floor(pos.f_82479_ / r);
        int gz = (int) Math.floor(pos.f_82481_ / r);
        // Packs grid x into the high 32 bits and z into the low 32; masking z keeps a negative z
        // from sign-extending over x. Example: gx=1, gz=-1 gives 0x00000001FFFFFFFF.
        return ((long) gx << 32) | (gz & 0xFFFFFFFFL);
    }

    private Vec3 keyToPos(long key, double y) {
        int gz = (int) (key & 0xFFFFFFFFL);
        // Arithmetic shift restores a negative gx; the low half cast back to int restores a
        // negative gz.
        int gx = (int) (key >> 32);
        // Returns the cell centre: cell 2 at resolution 8 maps to 20.0 on that axis.
        return new Vec3(
            (double) gx * resolution + resolution / 2.0,
            y,
            (double) gz * resolution + resolution / 2.0
        );
    }

    // ─── Observe events ───────────────────────────────────────────────

    /**
     * Update belief at a world position based on an observation.
     * intensity is how strong the observation is (0-1).
     */
    public void observe(String eventType, Vec3 pos, float intensity) {
        ZoneBelief b = grid.computeIfAbsent(key(pos), k -> new ZoneBelief());
        // Unknown event types fall through with no change, but the cell has already been created
        // by computeIfAbsent.
        switch (eventType) {
            case "DANGER"      -> b.danger       = clamp(b.danger      + intensity * 0.3f);
            case "DEATH"       -> b.danger       = clamp(b.danger      + intensity * 0.5f);
            case "FOOD_FOUND"  -> b.food         = clamp(b.food        + intensity * 0.25f);
            case "SAFE"        -> b.safety       = clamp(b.safety      + intensity * 0.15f);
            // The 0.001 floor means markVisited (intensity 0) still raises familiarity, taking
            // 1000 visits to reach 1.0.
            case "VISITED"     -> b.familiarity  = clamp(b.familiarity + Math.max(0.001f, intensity * 0.04f));
        }
    }

    /** Shortcut: mark a position as visited with a tiny familiarity increment. */
    public void markVisited(Vec3 pos) {
        observe("VISITED", pos, 0f);
        // Evict if too many cells — prefer evicting low-familiarity zones
        if (grid.size() > MAX_CELLS) {
            evictWeakest();
        }
    }

    private int ticksSinceEviction = 0;

    private void evictWeakest() {
        // Only attempt eviction every 50 calls to avoid O(n) per tick
        ticksSinceEviction++;
        // Eviction runs on only one call in 50 and then drops a single cell, so the grid can stay
        // above MAX_CELLS for a while.
        if (ticksSinceEviction < 50) return;
        ticksSinceEviction = 0;

        // Find the zone with lowest familiarity (most forgettable)
        long weakKey = -1;
        boolean found = false;
        float weakFam = Float.MAX_VALUE;
        for (Map.Entry<Long, ZoneBelief> e : grid.entrySet()) {
            // Strict less-than keeps the first lowest cell met in HashMap order when several tie.
            if (e.getValue().familiarity < weakFam) {
                weakFam = e.getValue().familiarity;
                weakKey = e.getKey();
                found = true;
            }
        }
        if (found) grid.remove(weakKey);
    }

    // ─── Queries ──────────────────────────────────────────────────────

    public ZoneBelief query(Vec3 pos) {
        ZoneBelief b = grid.get(key(pos));
        // The blank belief is not stored, so changes to it do not reach the grid.
        return b != null ? b : new ZoneBelief(); // returns blank belief
    }

    /**
     * Find the nearest safe zone within searchRadius blocks of pos.
     * Returns null if none found.
     */
    public Vec3 findSafeZone(Vec3 from, float searchRadius) {
        return findNearest(from, (double) searchRadius * searchRadius,
            b -> b.isSafe());
    }

    /**
     * Find the nearest food-rich zone within searchRadius blocks.
     * Returns null if none found.
     */
    public Vec3 findFoodZone(Vec3 from, float searchRadius) {
        return findNearest(from, (double) searchRadius * searchRadius,
            b -> b.hasFood());
    }

    /**
     * Find the nearest unexplored zone within searchRadius blocks.
     */
    public Vec3 findUnexploredZone(Vec3 from, float searchRadius) {
        return findNearest(from, (double) searchRadius * searchRadius,
            b -> b.isUnknown());
    }

    public Vec3 findNearest(Vec3 from, double maxDistSq, Predicate<ZoneBelief> filter) {
        Vec3    best     = null;
        // Starting at maxDistSq makes candidates at or beyond the radius ignored; null comes back
        // when nothing passes.
        double  bestSq   = maxDistSq;

        for (Map.Entry<Long, ZoneBelief> entry : grid.entrySet()) {
            if (!filter.test(entry.getValue())) continue;
            // Candidate takes the caller's y, so distance is measured in the horizontal plane
            // only.
            Vec3 candidate = keyToPos(entry.getKey(), from.f_82480_);
            double distSq  = from.m_82557_(candidate);
            if (distSq < bestSq) {
                bestSq = distSq;
                best   = candidate;
            }
        }
        return best;
    }

    // ─── Tick / decay ─────────────────────────────────────────────────

    /** Call once per server tick. */
    public void tick() {
        // Decay and removal happen in one pass; a cell is pruned on the same tick its values fall
        // below the thresholds.
        grid.entrySet().removeIf(entry -> {
            ZoneBelief b = entry.getValue();
            b.danger      *= DANGER_DECAY;
            b.food        *= FOOD_DECAY;
            b.safety      *= SAFETY_DECAY;
            b.familiarity *= FAMILIARITY_DECAY;
            // Remove cells with negligible danger and food that are both unsafe and barely known
            return b.danger < 0.005f && b.food < 0.005f
                && b.safety < 0.005f && b.familiarity < 0.02f;
        });
    }

    public int cellCount() { return grid.size(); }

    // ─── Helpers ──────────────────────────────────────────────────────

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
