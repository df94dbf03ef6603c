package com.fenlerel.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mojang.logging.LogUtils;
import com.fenlerel.language.SpeciesLexicon;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * {@code PersistentMemoryManager} — server-scoped persistence of all long-lived
 * cognitive data (per-entity memories, shared species knowledge, species lexicons,
 * world zones).
 *
 * <p>Memory data survives entity despawn, death, and server restarts by being
 * written to disk under the world directory:
 *
 * <pre>
 * {world}/cognitive_data/
 *   entity/{entityUUID}.json   – per-entity MemoryEvent lists
 *   species/{entityType}.json  – shared SpeciesKnowledge per species
 *   language/{species}.json    – persisted species lexicons
 *   world/{zoneType}.json      – persistent zone markers
 * </pre>
 *
 * <p><strong>Startup:</strong> call {@link #getOrCreate(MinecraftServer)} once
 * from a {@code ServerStartedEvent} handler (or lazily on first tick).
 *
 * <p><strong>Periodic maintenance:</strong> call {@link #flushAll()} to write all
 * registered memories to disk.  Pass a zone marker to {@link #saveWorldZone}.
 *
 * <p><strong>Species knowledge:</strong> when an entity dies, call
 * {@link #saveSpeciesMemory} so the species shares knowledge across generations
 * even after all individuals have despawned.
 */
public class PersistentMemoryManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final LevelResource COGNITIVE_DATA = new LevelResource("cognitive_data");
    /**
     * One shared Gson instance; it holds no per-call state.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            // Teach Gson how to serialise/restore Minecraft Vec3 and UUID fields.
            .registerTypeAdapter(Vec3.class, new TypeAdapter<Vec3>() {
                @Override public void write(JsonWriter out, Vec3 v) throws IOException {
                    if (v == null) { out.nullValue(); return; }
                    out.beginObject();
                    out.name("x").value(v.f_82479_);
                    out.name("y").value(v.f_82480_);
                    out.name("z").value(v.f_82481_);
                    out.endObject();
                }
                @Override public Vec3 read(JsonReader in) throws IOException {
                    // A JSON null is read back as Vec3.f_82478_, not null, so events with no
                    // position come back as non-null positions after a save and load.
                    if (in.peek() == JsonToken.NULL) { in.nextNull(); return Vec3.f_82478_; }
                    // Missing x, y or z keys default to 0; unknown keys are skipped.
                    double x = 0, y = 0, z = 0;
                    in.beginObject();
                    while (in.hasNext()) {
                        switch (in.nextName()) {
                            case "x": x = in.nextDouble(); break;
                            case "y": y = in.nextDouble(); break;
                            case "z": z = in.nextDouble(); break;
                            default:  in.skipValue();
                        }
                    }
                    in.endObject();
                    return new Vec3(x, y, z);
                }
            })
            .registerTypeAdapter(UUID.class, new TypeAdapter<UUID>() {
                @Override public void write(JsonWriter out, UUID v) throws IOException {
                    // Explicitly write a JSON string so Gson does not serialise UUID
                    // field-by-field.
                    out.value(v != null ? v.toString() : null);
                }
                @Override public UUID read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
                    String s = in.nextString();
                    // A malformed UUID string is read as null rather than failing the whole file
                    // load.
                    try { return s != null ? UUID.fromString(s) : null; } catch (IllegalArgumentException e) { return null; }
                }
            })
            .create();

    // ---- Singleton per-server instance ----

    private static volatile PersistentMemoryManager INSTANCE = null;

    /**
     * Returns (and lazily creates) the singleton for this server.
     */
    public static synchronized PersistentMemoryManager getOrCreate(MinecraftServer server) {
        // Synchronized so two threads starting at once cannot create two managers writing the same
        // files.
        if (INSTANCE == null) {
            INSTANCE = new PersistentMemoryManager(server);
        }
        return INSTANCE;
    }

    /** Returns the current instance or {@code null} if not yet created. */
    public static PersistentMemoryManager getInstance() { return INSTANCE; }

    /** Reset the instance (call on server stop to allow fresh creation on next start). */
    public static synchronized void reset() { INSTANCE = null; }

    private final Path memoryFolder;

    /**
     * Registry of active entity memory systems (UUID → MemorySystem).
     * Uses ConcurrentHashMap for safe concurrent access.
     */
    private final Map<UUID, MemorySystem> registeredSystems = new ConcurrentHashMap<>();

    public PersistentMemoryManager(MinecraftServer server) {
        this.memoryFolder = server.m_129843_(COGNITIVE_DATA);
        try {
            // Directory failures are only logged, so later saves fail individually and log their
            // own errors.
            Files.createDirectories(memoryFolder.resolve("entity"));
            Files.createDirectories(memoryFolder.resolve("species"));
            Files.createDirectories(memoryFolder.resolve("world"));
            Files.createDirectories(memoryFolder.resolve("language"));
        } catch (IOException e) {
            LOGGER.error("Failed to create memory directories", e);
        }
    }

    /**
     * Register an entity memory system for global periodic flushing.
     * Call when the entity spawns or its storage is attached.
     */
    public void register(UUID id, MemorySystem ms) {
        registeredSystems.put(id, ms);
    }

    /** Unregister an entity memory system (no flush is performed). */
    public void unregister(UUID id) {
        // No flush happens here, so callers wanting the last events on disk must flush first.
        registeredSystems.remove(id);
    }

    /**
     * Flush ALL registered entity memory systems to disk.
     */
    public void flushAll() {
        // Copies each entity's events before writing; a failed write for one entity is logged and
        // the rest still run.
        registeredSystems.forEach((uuid, ms) ->
                saveEntityMemory(uuid, new ArrayList<>(ms.getEvents())));
        LOGGER.info("PersistentMemoryManager: flushed {} entity memories", registeredSystems.size());
    }

    // ---- Entity memory ----

    /** Save a list of MemoryEvents to disk for the given entity UUID. */
    public void saveEntityMemory(UUID entityId, List<MemorySystem.MemoryEvent> events) {
        Path file = memoryFolder.resolve("entity").resolve(entityId + ".json");
        // newBufferedWriter truncates an existing file, so an exception mid-write can leave a
        // partial JSON file.
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(events, new TypeToken<List<MemorySystem.MemoryEvent>>() {}.getType(), writer);
        } catch (IOException e) {
            LOGGER.error("Failed to save entity memory for {}", entityId, e);
        }
    }

    /** Load persisted events for the given entity UUID. Returns empty list if not found. */
    public List<MemorySystem.MemoryEvent> loadEntityMemory(UUID entityId) {
        Path file = memoryFolder.resolve("entity").resolve(entityId + ".json");
        if (!Files.exists(file)) return new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(file)) {
            List<MemorySystem.MemoryEvent> list = GSON.fromJson(reader,
                    new TypeToken<List<MemorySystem.MemoryEvent>>() {}.getType());
            // Gson returns null for an empty file; that case is treated like a missing file.
            return list != null ? list : new ArrayList<>();
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load entity memory for {}", entityId, e);
            return new ArrayList<>();
        }
    }

    // ---- Species memory ----

    /**
     * Save shared species knowledge.  Call this before an entity dies so
     * future generations inherit the experience.
     *
     * @param speciesType The registry name of the entity type (e.g. "minecraft:zombie").
     * @param knowledge   The SpeciesKnowledge object to persist.
     */
    public void saveSpeciesMemory(String speciesType, SpeciesKnowledge knowledge) {
        Path file = memoryFolder.resolve("species").resolve(sanitize(speciesType) + ".json");
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(knowledge, writer);
        } catch (IOException e) {
            LOGGER.error("Failed to save species memory for {}", speciesType, e);
        }
    }

    /** Load shared species knowledge.  Returns a fresh empty object if not found. */
    public SpeciesKnowledge loadSpeciesMemory(String speciesType) {
        Path file = memoryFolder.resolve("species").resolve(sanitize(speciesType) + ".json");
        if (!Files.exists(file)) return new SpeciesKnowledge(speciesType);
        try (Reader reader = Files.newBufferedReader(file)) {
            SpeciesKnowledge sk = GSON.fromJson(reader, SpeciesKnowledge.class);
            // An empty file yields a fresh knowledge object for the species.
            return sk != null ? sk : new SpeciesKnowledge(speciesType);
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load species memory for {}", speciesType, e);
            return new SpeciesKnowledge(speciesType);
        }
    }

    // ---- Language persistence ----

    /** Persist a species lexicon to disk so new generations inherit it. */
    public void saveSpeciesLexicon(String speciesKey, SpeciesLexicon lexicon) {
        if (lexicon == null) return;
        Path file = memoryFolder.resolve("language").resolve(sanitize(speciesKey) + ".json");
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(lexicon.toSerialForm(),
                    new TypeToken<List<SpeciesLexicon.SerialEntry>>() {}.getType(), writer);
        } catch (IOException e) {
            LOGGER.error("Failed to save species lexicon for {}", speciesKey, e);
        }
    }

    /** Load a previously-saved species lexicon.  Returns empty lexicon if not found. */
    public SpeciesLexicon loadSpeciesLexicon(String speciesKey) {
        Path file = memoryFolder.resolve("language").resolve(sanitize(speciesKey) + ".json");
        if (!Files.exists(file)) return new SpeciesLexicon();
        try (Reader reader = Files.newBufferedReader(file)) {
            List<SpeciesLexicon.SerialEntry> serial = GSON.fromJson(reader,
                    new TypeToken<List<SpeciesLexicon.SerialEntry>>() {}.getType());
            return SpeciesLexicon.fromSerialForm(serial);
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load species lexicon for {}", speciesKey, e);
            return new SpeciesLexicon();
        }
    }

    // ---- World zone memory ----

    /**
     * Save a world zone marker (e.g. a danger or food zone found during exploration).
     *
     * @param zoneType   A type key naming the zone file.
     * @param pos        The block position to mark.
     * @param importance 0..1 importance weight.
     */
    public void saveWorldZone(String zoneType, BlockPos pos, float importance) {
        List<ZoneEntry> entries = loadZones(zoneType);
        // Add or merge with existing entry within 8 blocks (x/z)
        boolean merged = false;
        for (ZoneEntry e : entries) {
            if (Math.abs(e.x - pos.m_123341_()) < 8 && Math.abs(e.z - pos.m_123343_()) < 8) {
                // Weighted 80/20 toward the stored value; example: stored 0.5 plus new 1.0 gives
                // 0.6.
                e.importance = Math.min(1f, e.importance * 0.8f + importance * 0.2f);
                merged = true;
                break;
            }
        }
        if (!merged) {
            entries.add(new ZoneEntry(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), importance));
        }
        // Keep list manageable
        if (entries.size() > 200) {
            // New entries are appended, so trimming the front drops the oldest zones and keeps at
            // most 200.
            entries.subList(0, entries.size() - 200).clear();
        }
        Path file = memoryFolder.resolve("world").resolve(sanitize(zoneType) + ".json");
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(entries, writer);
        } catch (IOException e) {
            LOGGER.error("Failed to save world zone {}", zoneType, e);
        }
    }

    /** Load persistent world zones of the given type. */
    public List<ZoneEntry> loadZones(String zoneType) {
        Path file = memoryFolder.resolve("world").resolve(sanitize(zoneType) + ".json");
        if (!Files.exists(file)) return new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(file)) {
            List<ZoneEntry> list = GSON.fromJson(reader,
                    new TypeToken<List<ZoneEntry>>() {}.getType());
            return list != null ? list : new ArrayList<>();
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load world zone {}", zoneType, e);
            return new ArrayList<>();
        }
    }

    private static String sanitize(String name) {
        // Colons become double underscores first so "a:b" and "a_b" map to different file names;
        // any other character outside letters, digits, underscore and hyphen becomes one
        // underscore.
        return name.replace(":", "__").replaceAll("[^a-zA-Z0-9_\\-]", "_");
    }

    // ---- Data classes ----

    /**
     * Shared knowledge for a species across multiple individuals and
     * generations.  Accumulated by an entity when it dies.
     */
    public static class SpeciesKnowledge {
        public String speciesType;
        /** Shared episodic memory — important events from previous individuals. */
        public List<MemorySystem.MemoryEvent> speciesMemory = new ArrayList<>();
        /** Inherited fear/association map: descriptor → intensity 0..1. */
        public Map<String, Float> inheritedFears = new HashMap<>();
        /**
         * Inherited food-preference map: descriptor → preference intensity 0..1.
         * Grows from FOOD_FOUND events merged in by {@code inheritFrom}.
         */
        public Map<String, Float> inheritedPreferences = new HashMap<>();
        /** Generation counter — incremented each time this species is "inherited". */
        public long generations = 0;

        public SpeciesKnowledge(String speciesType) {
            this.speciesType = speciesType;
        }

        /** Absorb the outgoing individual's memories into the shared species pool. */
        public void inheritFrom(MemorySystem memorySystem, long worldTime) {
            // Counted before events are copied so the "[gen" tag below shows this generation
            // number.
            generations++;
            Random rng = new Random();
            for (MemorySystem.MemoryEvent event : memorySystem.getEvents()) {
                // Only events of importance 0.35 or more pass to the species.
                if (event.importance < 0.35f) continue;
                // Mutation keeps 60 to 90 percent; example: importance 0.5 becomes 0.30 to 0.45.
                float mutated = event.importance * (0.6f + rng.nextFloat() * 0.3f);
                // Descriptions are cut to 40 characters, so events sharing that prefix add into
                // one key; a null description becomes a null key in the maps.
                String key = event.description != null && event.description.length() > 40
                        ? event.description.substring(0, 40)
                        : event.description;
                String type = event.type != null ? event.type : "";
                if (type.equals(MemorySystem.MemoryEvent.Type.DANGER.name())
                        || type.equals(MemorySystem.MemoryEvent.Type.ATTACKED.name())
                        || type.equals(MemorySystem.MemoryEvent.Type.DEATH.name())) {
                    // Each matching event adds half its mutated importance, summed and capped at
                    // 1.
                    inheritedFears.merge(key, mutated * 0.5f, (old, nv) -> Math.min(1f, old + nv));
                } else if (type.equals(MemorySystem.MemoryEvent.Type.FOOD_FOUND.name())) {
                    // Positive FOOD_FOUND events → species inherits a learned preference.
                    inheritedPreferences.merge(key, mutated * 0.5f, (old, nv) -> Math.min(1f, old + nv));
                }
                // Stored at 60 percent of the mutated value and stamped with worldTime, not the
                // original tick.
                speciesMemory.add(new MemorySystem.MemoryEvent(event.type, event.position, mutated * 0.6f, worldTime,
                        "[gen" + generations + "] " + event.description, null));
            }
            // Keep only the 60 most recent inherited entries
            if (speciesMemory.size() > 60) speciesMemory.subList(0, speciesMemory.size() - 60).clear();
            // Fears and preferences fade slightly with each generation
            inheritedFears.replaceAll((k, v) -> v * 0.95f);
            inheritedPreferences.replaceAll((k, v) -> v * 0.95f);
            inheritedFears.entrySet().removeIf(e -> e.getValue() < 0.02f);
            inheritedPreferences.entrySet().removeIf(e -> e.getValue() < 0.02f);
        }
    }

    /** A world zone marker saved to disk. */
    public static class ZoneEntry {
        public int x, y, z;
        public float importance;

        public ZoneEntry(int x, int y, int z, float importance) {
            this.x = x; this.y = y; this.z = z; this.importance = importance;
        }
    }
}
