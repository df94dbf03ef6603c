package com.fenlerel.memory;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Lightweight per-entity memory system for the Fenlerel cognitive simulation.
 * Stores a bounded number of recent memory events, offers helper queries for
 * danger and food scoring, and keeps a small knowledge map of encountered entities.
 */
public class MemorySystem {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int DEFAULT_MAX_EVENTS = 100;
    // Age threshold in ticks (6000 ticks ≈ 5 minutes @ 20 TPS): events older than this are
    // dropped during culling and decay.
    private static final long EVENT_AGE_THRESHOLD = 6000;
    /**
     * Minimum ticks between auto-flushes triggered by high-importance events (DANGER/ATTACKED).
     * Prevents the manager from serializing every tick when an entity is under heavy threat.
     */
    private static final long AUTO_FLUSH_COOLDOWN = 200L;

    /**
     * Always at least 1: a zero or negative argument to the int constructor falls back to
     * DEFAULT_MAX_EVENTS, so the capacity trim in cullOldEvents never clears the whole list.
     */
    private final int maxEvents;
    private final List<MemoryEvent> events = new ArrayList<>();
    private long currentTick = 0;
    /** Tick of the most recent auto-flush triggered by a high-importance event. */
    private long lastAutoFlushTick = -AUTO_FLUSH_COOLDOWN;

    /** Optional: UUID and persistent storage backing this memory. */
    private UUID ownerEntityId;
    private PersistentMemoryManager storage;

    public MemorySystem() {
        this.maxEvents = DEFAULT_MAX_EVENTS;
    }

    public MemorySystem(int maxEvents) {
        this.maxEvents = maxEvents > 0 ? maxEvents : DEFAULT_MAX_EVENTS;
    }

    // ---- Persistence integration ----

    /**
     * Attach this memory system to the persistent manager so events survive
     * entity despawns and server restarts.  Call once after the entity is
     * initialized (e.g. on first tick).
     */
    public void attachStorage(PersistentMemoryManager manager, UUID entityId) {
        // Storage and owner are set before registering so a flushAll triggered right after
        // registration already sees a usable owner id.
        this.storage = manager;
        this.ownerEntityId = entityId;
        manager.register(entityId, this);
    }

    /** Detach this memory system from persistence (e.g. on entity removal). */
    public void detachStorage() {
        if (this.storage != null && this.ownerEntityId != null) {
            storage.unregister(this.ownerEntityId);
        }
        this.storage = null;
        this.ownerEntityId = null;
    }

    /** Restore events that were previously saved to disk (call once on spawn). */
    public void loadFromPersistent(PersistentMemoryManager manager, UUID entityId) {
        List<MemoryEvent> loaded = manager.loadEntityMemory(entityId);
        if (!loaded.isEmpty()) {
            // Loaded events keep their saved timestamps, so the clock moves on to the newest of
            // them before the age cull that follows.
            events.addAll(loaded);
            for (MemoryEvent e : loaded) currentTick = Math.max(currentTick, e.timestamp);
            // Trims the merged list back to maxEvents, dropping the oldest entries first.
            cullOldEvents();
            LOGGER.debug("Loaded {} memory events for entity {}", loaded.size(), entityId);
        }
    }

    /** Flush current events to disk.  Call on checkpoint / entity death. */
    public void flushToPersistent() {
        if (storage != null && ownerEntityId != null) {
            // Passes a copy so the writer does not iterate the live list while later events are
            // appended.
            storage.saveEntityMemory(ownerEntityId, new ArrayList<>(events));
        }
    }

    // ---- Event logging ----

    /** Log a memory event at the entity’s current tick. */
    public void logEvent(MemoryEvent event) {
        if (event == null) {
            return;
        }
        events.add(event);
        // Culling runs before any flush, so the saved list never exceeds maxEvents.
        cullOldEvents();

        // High-importance events (death, danger, attack) trigger a proactive flush so they are
        // persisted immediately rather than waiting for the next checkpoint.
        // The AUTO_FLUSH_COOLDOWN prevents every-tick flushes during combat.
        if (storage != null) {
            // A null type becomes an empty string so the equals checks below cannot throw.
            String t = event.type != null ? event.type : "";
            boolean isDeath = t.equals(MemoryEvent.Type.DEATH.name());
            boolean isDanger = t.equals(MemoryEvent.Type.DANGER.name())
                    || t.equals(MemoryEvent.Type.ATTACKED.name());
            // DEATH flushes regardless of cooldown but still resets it, so a DANGER event right
            // after a death waits AUTO_FLUSH_COOLDOWN ticks.
            if (isDeath) {
                flushToPersistent();
                lastAutoFlushTick = currentTick;
            } else if (isDanger && (currentTick - lastAutoFlushTick) >= AUTO_FLUSH_COOLDOWN) {
                flushToPersistent();
                lastAutoFlushTick = currentTick;
            }
        }
    }

    /**
     * Convenience wrapper matching former call sites.
     */
    public void logEvent(String type, Vec3 position, float importance, String description) {
        logEvent(new MemoryEvent(type, position, importance, currentTick, description, null));
    }

    /**
     * Convenience wrapper that also records the involved entity UUID.
     */
    public void logEvent(String type, Vec3 position, float importance, String description, UUID involvedEntityId) {
        logEvent(new MemoryEvent(type, position, importance, currentTick, description, involvedEntityId));
    }

    /**
     * Log an event with emotional context integration.
     * Strong emotions amplify memory importance, clamped to 0..1.
     *
     * @param emotionalIntensity how emotionally charged the event was
     */
    public void logEventEmotional(String type, Vec3 position, float baseImportance,
                                   String description, UUID involvedEntityId,
                                   float emotionalIntensity) {
        // Emotional intensity amplifies importance (strong emotions = vivid memories)
        float amplifiedImportance = baseImportance * (1.0f + emotionalIntensity);
        // Example: base 0.6 with intensity 0.5 gives 0.9; base 0.8 with intensity 0.5 gives 1.2,
        // clamped to 1. Negative intensity reduces importance and can reach 0.
        amplifiedImportance = Math.max(0f, Math.min(1f, amplifiedImportance));
        logEvent(new MemoryEvent(type, position, amplifiedImportance, currentTick, description, involvedEntityId));
    }

    /** Advance the clock by one tick (call once per entity tick). */
    public void incrementTick() {
        currentTick++;
    }

    /** Expose immutable view of stored events. */
    public List<MemoryEvent> getEvents() {
        // Read-only view backed by the live list, so callers see later additions and must not hold
        // it across calls that modify events.
        return Collections.unmodifiableList(events);
    }

    /**
     * Returns all recorded events within a 3D radius of the given position.
     */
    public List<MemoryEvent> getEventsNear(Vec3 pos, float radius) {
        List<MemoryEvent> result = new ArrayList<>();
        // Compares squared distances to avoid a square root per event; a negative radius squares
        // to a positive value.
        double radiusSq = radius * radius;
        for (MemoryEvent event : events) {
            if (event.position != null && event.position.m_82557_(pos) <= radiusSq) {
                result.add(event);
            }
        }
        return result;
    }

    /**
     * True if a DANGER event was recorded within `radius` blocks of `pos`.
     */
    public boolean wasDangerHere(Vec3 pos, float radius) {
        for (MemoryEvent event : events) {
            if (MemoryEvent.Type.DANGER.name().equals(event.type)
                    && event.position != null
                    && event.position.m_82557_(pos) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return up to `count` most recent events.
     */
    public List<MemoryEvent> getRecentEvents(int count) {
        if (count <= 0) {
            return Collections.emptyList();
        }
        // Events are kept in insertion order, so the tail holds the newest; a count above the size
        // returns every event.
        int start = Math.max(0, events.size() - count);
        // Copied so the result stays valid after later culling clears the front of the list.
        return new ArrayList<>(events.subList(start, events.size()));
    }

    /**
     * Apply simple importance decay and drop stale events.
     */
    public void decayImportance() {
        Iterator<MemoryEvent> it = events.iterator();
        while (it.hasNext()) {
            MemoryEvent event = it.next();
            long age = currentTick - event.timestamp;
            // Strictly greater than the threshold here, while cullOldEvents drops timestamps below
            // currentTick minus the threshold, so an event exactly 6000 ticks old survives both.
            if (age > EVENT_AGE_THRESHOLD) {
                it.remove();
                continue;
            }
            // small decay each call prioritizes important events
            event.importance = Math.max(0f, event.importance - 0.0005f);
        }
    }

    /**
     * Compute a simple danger score at a location by combining recency and importance of DANGER events.
     * Score is sum(importance * recencyWeight / max(1, distance)).
     */
    public float computeDangerScore(Vec3 pos) {
        float score = 0f;
        for (MemoryEvent event : events) {
            if (!MemoryEvent.Type.DANGER.name().equals(event.type) || event.position == null) {
                continue;
            }
            // Distances below 1 block are treated as 1 so a danger at the exact spot adds
            // importance times recency rather than dividing by near zero.
            float dist = (float) event.position.m_82554_(pos);
            // Example: an event 3000 ticks old has recency 0.5; at 6000 ticks or older it
            // contributes nothing.
            float recency = Math.max(0f, 1f - (float) (currentTick - event.timestamp) / EVENT_AGE_THRESHOLD);
            score += (event.importance * recency) / Math.max(1f, dist);
        }
        return score;
    }

    /** Current count of stored events. */
    public int getEventCount() {
        return events.size();
    }

    private void cullOldEvents() {
        // Remove oldest events when over capacity
        if (events.size() > maxEvents) {
            // Removes the oldest entries as one range clear on the front of the list.
            events.subList(0, events.size() - maxEvents).clear();
        }
        // Additional pass: remove events older than the age threshold
        long cutoff = currentTick - EVENT_AGE_THRESHOLD;
        // Age pass runs after the capacity trim, so the list can end up below maxEvents.
        events.removeIf(e -> e.timestamp < cutoff);
    }

    /**
     * Internal event record. Public static for reuse across systems.
     */
    public static class MemoryEvent {
        public String type;
        public Vec3 position;
        /**
         * The range is only enforced by logEventEmotional and decayImportance; other paths store
         * the given value as is.
         */
        public float importance; // 0..1
        public long timestamp;
        public String description;

        /** Optional UUID of the entity involved in this event (for social/attack memories). */
        public UUID involvedEntityId;

        public MemoryEvent(String type, Vec3 position, float importance, long timestamp, String description,
                           UUID involvedEntityId) {
            this.type = type;
            this.position = position;
            this.importance = importance;
            this.timestamp = timestamp;
            this.description = description;
            this.involvedEntityId = involvedEntityId;
        }

        public enum Type { DANGER, DEATH, FOOD_FOUND, ATTACKED, ITEM_LOST, DECISION, EXPLORATION }
    }

    // -----------------------------------------------------------------------
    // ENTITY KNOWLEDGE GRAPH
    // -----------------------------------------------------------------------

    /**
     * Record about a specific entity the Fenlerel has encountered.
     */
    public static class EntityRecord {
        public final UUID entityId;
        public final String typeName;
        /** Positive = threat/hostile, negative = ally/friendly. */
        public float threatLevel;
        /** 0..1: grows with each encounter, fades over time. */
        public float familiarity;
        public long lastSeenTick;
        public Vec3 lastPosition;
        EntityRecord(UUID id, String type) {
            this.entityId = id; this.typeName = type; this.familiarity = 0;
        }
    }

    /** Entity knowledge map: UUID -> EntityRecord. */
    private final Map<UUID, EntityRecord> knownEntities = new HashMap<>();

    /** Remember/update info about an entity we've encountered. */
    public void rememberEntity(UUID id, String typeName, float threatLevel, Vec3 pos) {
        // The type name is fixed on first sight; later calls with a different typeName keep the
        // original.
        EntityRecord rec = knownEntities.computeIfAbsent(id, k -> new EntityRecord(id, typeName));
        rec.threatLevel = threatLevel;
        rec.lastPosition = pos;
        rec.lastSeenTick = currentTick;
        // Each sighting adds 0.015, so about 67 sightings reach the cap of 1.
        rec.familiarity = Math.min(1f, rec.familiarity + 0.015f);
    }

    /** Get known entity record (null if never encountered). */
    public EntityRecord getKnownEntity(UUID id) { return knownEntities.get(id); }

    /** Check if we know an entity is a threat. */
    public boolean isKnownThreat(UUID id) {
        EntityRecord rec = knownEntities.get(id);
        // Also needs familiarity above 0.05, which takes at least 4 sightings from a fresh record.
        return rec != null && rec.threatLevel > 0.3f && rec.familiarity > 0.05f;
    }

    /** Check if we know an entity is an ally. */
    public boolean isKnownAlly(UUID id) {
        EntityRecord rec = knownEntities.get(id);
        // Ally status depends only on threat level, so a single sighting suffices.
        return rec != null && rec.threatLevel < -0.2f;
    }

    /** Decay entity records (entities we haven't seen in a while become less familiar). */
    public void decayEntityRecords() {
        // Decays and removes in one pass; a record seen once (0.015) is dropped after about 50
        // calls.
        knownEntities.values().removeIf(r -> {
            r.familiarity -= 0.0003f;
            return r.familiarity <= 0f;
        });
    }

    // -----------------------------------------------------------------------
    // SPATIAL FOOD SCORING
    // -----------------------------------------------------------------------

    /**
     * Score food opportunities at a location — nearby FOOD_FOUND events boost seeking motivation.
     * Remembered food locations attract return visits.
     *
     * @param pos current position
     * @return 0..1 food attraction score
     */
    public float computeFoodScore(Vec3 pos) {
        float score = 0f;
        for (MemoryEvent event : events) {
            if (!MemoryEvent.Type.FOOD_FOUND.name().equals(event.type) || event.position == null)
                continue;
            float dist  = (float) event.position.m_82554_(pos);
            float recency = Math.max(0f, 1f - (float)(currentTick - event.timestamp) / EVENT_AGE_THRESHOLD);
            score += (event.importance * recency) / Math.max(1f, dist);
        }
        // Example: one fresh FOOD_FOUND event of importance 1 at distance 2 gives 0.5, scaled to
        // 0.15.
        return Math.min(1f, score * 0.3f);
    }

    /**
     * Ratio of DANGER events tagged with cave: prefix (dark, enclosed location).
     * Used to detect semantic claustrophobia independent of light/time checks.
     * Returns 0..1; higher values mean the entity associates danger
     * with underground/enclosed locations.
     */
    public float semanticCaveDanger() {
        int total = 0, caveDanger = 0;
        for (MemoryEvent e : events) {
            if (!MemoryEvent.Type.DANGER.name().equals(e.type)) continue;
            total++;
            if (e.description != null && e.description.startsWith("cave:")) caveDanger++;
        }
        // Ratio is already at most 1; the clamp only guards the float division.
        return total == 0 ? 0f : Math.min(1f, (float) caveDanger / total);
    }
}
