/*
 * Runs a population of AI agents from Forge server events. attach builds a bundle of per-agent
 * systems for a mob. Every few server ticks, onServerTick thins the agents by player distance and
 * calls tickAgent for each one. onLivingDeath passes a dying agent's memories and vocabulary to
 * its species and spreads trauma to nearby agents. tickAgent gathers body state, feelings,
 * hormones, threats, chemical signals, world-model beliefs and cached scans into a MindContext;
 * DecisionEngine, profile bias and role bias then weight an ActionField, and one sampled
 * ActionIntent is carried out by executeForMob. All state sits in static concurrent maps keyed by
 * mob UUID, and costly scans are spread over passes by a per-agent phase and cached in those maps
 * between scans.
 */
package com.fenlerel.ai;

import com.mojang.logging.LogUtils;
import com.fenlerel.Config;
import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.body.MobAgentBody;
import com.fenlerel.body.core.BodyState;
import com.fenlerel.body.core.Homeostasis;
import com.fenlerel.body.core.HormoneSystem;
import com.fenlerel.core.DecisionEngine;
import com.fenlerel.core.GroupCapabilityModel;
import com.fenlerel.core.MicroBehaviorSystem;
import com.fenlerel.core.MindContext;
import com.fenlerel.core.RevengeMotive;
import com.fenlerel.core.RoleSystem;
import com.fenlerel.language.LanguageSystem;
import com.fenlerel.language.LexiconEntry;
import com.fenlerel.language.SpeciesLexicon;
import com.fenlerel.language.Utterance;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.memory.PersistentMemoryManager;
import com.fenlerel.personality.FeelingsSystem;
import com.fenlerel.social.AttachmentSystem;
import com.fenlerel.social.CognitiveTier;
import com.fenlerel.social.LocalSignalField;
import com.fenlerel.social.MobBehaviorProfile;
import com.fenlerel.social.ResourceExchangeSystem;
import com.fenlerel.social.SocialExchangeSystem;
import com.fenlerel.social.SocialMemory;
import com.fenlerel.social.SpeciesKnowledgeStore;
import com.fenlerel.social.SpeciesMind;
import com.fenlerel.world.WorldModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * <h2>AttachedMobController — multi-agent runtime loop</h2>
 *
 * <p>Maintains up to {@link Config#maxAgents} (default 150) independent agents.
 * Each agent keeps its own body, social memory, living species memories,
 * species mind and inherited species memory.</p>
 */
@Mod.EventBusSubscriber(modid = "simple_agi")
public class AttachedMobController {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Live agents keyed by mob UUID. A ConcurrentHashMap lets the tick loop drop entries through
     * its iterator, and lets attach, detach and the death handler change the map while other code
     * iterates it with weakly consistent iteration.
     */
    private static final Map<UUID, ControlledMob> AGENTS = new ConcurrentHashMap<>();
    /**
     * Current wander destination per agent. It is kept across passes so EXPLORE heads for one
     * point until executeForMob decides to replace it.
     */
    private static final Map<UUID, Vec3> EXPLORE_TARGETS = new ConcurrentHashMap<>();

    // ── Per-mob environment caches (cleared on detach/death) ──────────────────
    // These fields store results for several ticks at a time.
    private static final Map<UUID, Vec3> CACHED_FOOD_POS   = new ConcurrentHashMap<>();
    /**
     * Per-agent results of slower lookups. Safe and food zone positions refresh every
     * ZONE_INTERVAL passes and the group model every GROUP_INTERVAL. A key is removed when a scan
     * finds nothing, so a stale position is not reused.
     */
    private static final Map<UUID, Vec3> CACHED_SAFE_ZONE  = new ConcurrentHashMap<>();
    private static final Map<UUID, Vec3> CACHED_FOOD_ZONE   = new ConcurrentHashMap<>();
    private static final Map<UUID, GroupCapabilityModel>  CACHED_GROUP     = new ConcurrentHashMap<>();
    /**
     * Water position from findNearbyWater, refreshed on the phase slot one after the food scan and
     * read by applyProfileBias.
     */
    private static final Map<UUID, Vec3> CACHED_WATER_POS  = new ConcurrentHashMap<>();
    /**
     * Whether this agent's previous pass saw a threat. A missing key counts as false; the first
     * calm pass after a threatened one releases dopamine.
     */
    private static final Map<UUID, Boolean> PREV_HAD_THREAT = new ConcurrentHashMap<>();

    // Environment scan intervals (in the agent's own passes, staggered per mob):
    private static final int SOCIAL_INTERVAL  = 40;  // social knowledge exchange
    /**
     * Each interval is tested as phase % interval, so its slot comes once per that many of the
     * agent's own passes. SOCIAL_INTERVAL times 8, which is 320, also gates language exchange.
     */
    private static final int FOOD_INTERVAL    = 25;  // food scan
    private static final int GROUP_INTERVAL   = 30;  // group capability
    private static final int ZONE_INTERVAL     = 40;
    private static final int WM_TICK_INTERVAL  = 20;  // world model decay

    /**
     * Reads Config.maxAgents on each call, and zero or negative falls back to 150. attach
     * therefore caps the population at whatever the config holds at that moment.
     */
    private static int maxAgents() {
        int configured = Config.maxAgents;
        return configured > 0 ? configured : 150;
    }
    /**
     * Server ticks since the last agent pass, shared by every agent and reset to 0 when it reaches
     * the interval.
     */
    private static int tickCounter = 0;

    // LOD thresholds (squared block distance from nearest player)
    private static final double LOD_NEAR_SQ = 32.0 * 32.0;   // full tick
    /**
     * LOD_NEAR_SQ is 1024 and LOD_FAR_SQ is 4096. Beyond 32 blocks an agent runs on even LOD
     * passes only; beyond 64 blocks it runs on every fourth pass.
     */
    private static final double LOD_FAR_SQ  = 64.0 * 64.0;   // only every 4th pass
    private static int lodCounter = 0;                        // incremented every agent pass; decides which range brackets run

    private AttachedMobController() {}

    // ── Public API ─────────────────────────────────────────────────────────────

    public static boolean attach(Mob mob) {
        // Rejects a null mob or one failing m_6084_, and refuses new agents once AGENTS holds
        // maxAgents. A mob already present is not checked for, so put replaces its entry.
        if (mob == null || !mob.m_6084_()) return false;
        if (AGENTS.size() >= maxAgents()) return false;

        MobBehaviorProfile profile = MobBehaviorProfile.forMob(mob);
        PersistentMemoryManager pmm = PersistentMemoryManager.getInstance();

        // The goal is added at priority 0 to f_21345_ and kept in the record, so detach can pass
        // that same instance to m_25363_. The predicate g -> true given to m_262460_ on f_21346_
        // matches every entry there.
        AgiGoal agiGoal = new AgiGoal();
        mob.f_21345_.m_25352_(0, agiGoal);
        mob.f_21346_.m_262460_(g -> true);

        // Only tiers with language get a language stack, seeded from the
        // species lexicon (and from its persisted copy, if any).
        CognitiveTier tier = profile.tier();
        // The lineage lexicon is fetched for every tier because it is shared per species. Tiers
        // without language get a null LanguageSystem, and the later language code checks for that
        // null.
        SpeciesLexicon speciesLexicon = SpeciesKnowledgeStore.lineageFor(mob.m_6095_()).getSpeciesLexicon();
        LanguageSystem language = tier.hasLanguage()
                ? new LanguageSystem(tier, speciesLexicon)
                : null;

        // Persisted entries are merged into the live species lexicon only when a language stack
        // exists. At most the top 32 entries are taken, each at weight 1.0, and an empty load
        // changes nothing.
        if (pmm != null && language != null) {
            SpeciesLexicon loaded = pmm.loadSpeciesLexicon(mob.m_6095_().toString());
            if (loaded.size() > 0) {
                for (LexiconEntry e : loaded.topEntries(32)) {
                    speciesLexicon.absorb(e, 1.0f);
                }
            }
        }

        // Arguments must follow the ControlledMob record's component order. Memory capacity and
        // world-model resolution come from the tier, and attachment starts at the position given
        // by m_20182_.
        ControlledMob controlled = new ControlledMob(
                new MobAgentBody(mob),
                profile,
                new SocialMemory(),
                SpeciesKnowledgeStore.createMind(mob, profile),
                agiGoal,
                new MemorySystem(tier.memoryCapacity),
                new FeelingsSystem(),
                new RevengeMotive(),
                new AttachmentSystem(mob.m_20182_()),
                new MicroBehaviorSystem(),
                new WorldModel(tier.worldModelResolution),
                language,
                new ResourceExchangeSystem());

        // Persisted memory is loaded before storage is attached under this mob's UUID.
        if (pmm != null) {
            controlled.memory().loadFromPersistent(pmm, mob.m_20148_());
            controlled.memory().attachStorage(pmm, mob.m_20148_());
        }

        // The agent is published to the tick loop only after every component is built.
        AGENTS.put(mob.m_20148_(), controlled);
        mob.m_21530_();

        LOGGER.info("Attached SimpleAGI to {} ({}) as {} [{}/{}]",
                mob.m_7755_().getString(),
                mob.m_20148_(),
                profile.archetype(),
                AGENTS.size(),
                maxAgents());
        return true;
    }

    /**
     * Removes the agent from AGENTS first, so later passes and the death handler ignore it. It
     * then clears the caches, flushes memory before detaching storage, and takes the stored goal
     * off the mob. Returns false when the mob was never attached.
     */
    public static boolean detach(Mob mob) {
        if (mob == null) return false;
        UUID id = mob.m_20148_();

        ControlledMob controlled = AGENTS.remove(id);
        if (controlled == null) return false;

        // Clean up per-mob caches
        clearPerMobCaches(id);

        // Flush and close MemorySystem storage
        controlled.memory().flushToPersistent();
        controlled.memory().detachStorage();

        // The exact AgiGoal instance stored at attach is the one passed for removal.
        mob.f_21345_.m_25363_(controlled.agiGoal());
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);
        return true;
    }

    public static boolean isAttached(Mob mob) {
        return mob != null && AGENTS.containsKey(mob.m_20148_());
    }

    /**
     * Returns the count taken before anything is cleared. Each agent is flushed and released one
     * by one, but the caches, explore targets and every level's signal field are cleared wholesale
     * rather than per UUID.
     */
    public static int detachAll() {
        int count = AGENTS.size();
        for (ControlledMob controlled : AGENTS.values()) {
            controlled.memory().flushToPersistent();
            controlled.memory().detachStorage();

            Mob mob = controlled.body().mob();
            mob.f_21345_.m_25363_(controlled.agiGoal());
            controlled.body().stopMoving();
            mob.m_6710_(null);
        }
        AGENTS.clear();
        EXPLORE_TARGETS.clear();
        CACHED_FOOD_POS.clear();
        CACHED_SAFE_ZONE.clear();
        CACHED_FOOD_ZONE.clear();
        CACHED_GROUP.clear();
        CACHED_WATER_POS.clear();
        PREV_HAD_THREAT.clear();
        LocalSignalField.clearAll();
        return count;
    }

    public static int count() {
        return AGENTS.size();
    }

    // ── Server tick ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts only in the END phase, and returns while no agent exists, so tickCounter does not
        // advance then.
        if (event.phase != TickEvent.Phase.END) return;
        if (AGENTS.isEmpty()) return;

        tickCounter++;
        // Config.aiTickInterval: server ticks between agent passes
        int interval = Config.aiTickInterval;
        // Example: with aiTickInterval 5, a pass runs on every fifth END phase; a non-positive
        // config value also gives 5.
        if (interval <= 0) interval = 5; // safety fallback
        if (tickCounter < interval) return;
        tickCounter = 0;

        // Chemical signal field diffuses once per agent pass, per active level.
        // Each level owns its own LocalSignalField instance.
        Set<ResourceKey<Level>> tickedLevels = new HashSet<>();
        for (ControlledMob c : AGENTS.values()) {
            Level lvl = c.body().mob().m_9236_();
            if (tickedLevels.add(lvl.m_46472_())) {
                LocalSignalField.forLevel(lvl).tick();
            }
        }

        // LOD pass counter
        lodCounter++;

        // lodCounter was advanced once above, before any agent runs, so all agents in one distance
        // bracket share the same on and off passes. The entry set is walked directly so that dead
        // agents can be dropped with iterator.remove.
        Iterator<Map.Entry<UUID, ControlledMob>> iterator = AGENTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ControlledMob> entry = iterator.next();
            UUID uuid = entry.getKey();
            ControlledMob controlled = entry.getValue();
            MobAgentBody body = controlled.body();

            // An agent whose body is removed has its memory flushed and storage detached before
            // its entry goes. The null-mob branch below drops the entry without flushing.
            if (body.isRemoved()) {
                controlled.memory().flushToPersistent();
                controlled.memory().detachStorage();
                clearPerMobCaches(uuid);
                EXPLORE_TARGETS.remove(uuid);
                iterator.remove();
                continue;
            }

            Mob mob = controlled.body().mob();
            if (mob == null) {
                clearPerMobCaches(uuid);
                iterator.remove();
                continue;
            }

            // Only tick if the chunk at the mob's current position is loaded
            if (!mob.m_9236_().m_46749_(mob.m_20183_())) continue;

            // LOD: decide how often this agent gets full ticks based on
            // distance to the nearest player.
            double nearestPlayerSq = nearestPlayerDistSq(mob);
            // Example: with lodCounter 6, a near agent runs, a mid-range one runs because 6 % 2 is
            // 0, and a far one skips because 6 % 4 is 2. An agent with no player in range counts
            // as far.
            if (nearestPlayerSq > LOD_FAR_SQ) {
                if (lodCounter % 4 != 0) continue;
            } else if (nearestPlayerSq > LOD_NEAR_SQ) {
                if (lodCounter % 2 != 0) continue;
            }

            // mind.tick and social.decay run on every pass that survives the LOD check and sit
            // outside the try, so only tickAgent failures are caught below.
            controlled.mind().tick();
            controlled.social().decay();

            // A failing agent is logged with the exception message only, and the loop goes on with
            // the next agent.
            try {
                tickAgent(controlled);
            } catch (Exception e) {
                LOGGER.warn("[SimpleAGI] tickAgent failed for {} ({}): {}",
                    mob.m_6095_(), mob.m_20148_(), e.getMessage());
            }
        }
    }

    /**
     * Returns Double.MAX_VALUE when no player passing m_6084_ is inside the mob's bounding box
     * grown by 70.4 blocks. That box reaches past the 64-block far threshold, so any player within
     * that threshold is found.
     */
    private static double nearestPlayerDistSq(Mob mob) {
        double best = Double.MAX_VALUE;
        for (Player p : mob.m_9236_().m_6443_(Player.class,
                mob.m_20191_().m_82400_(70.4), LivingEntity::m_6084_)) {
            double d = mob.m_20280_(p);
            if (d < best) best = d;
        }
        return best;
    }

    // ── Fate events ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only Mob entities can be agents. Removing the agent from AGENTS first also keeps the
        // dead mob out of the witness loop below.
        if (!(event.getEntity() instanceof Mob mob)) return;

        UUID mobId = mob.m_20148_();
        ControlledMob controlled = AGENTS.remove(mobId);
        if (controlled == null) return;
        clearPerMobCaches(mobId);
        EXPLORE_TARGETS.remove(mobId);

        // ── Memory: log death event for this agent ────────────────────────────
        controlled.memory().logEvent(
            MemorySystem.MemoryEvent.Type.DEATH.name(),
            mob.m_20182_(), 1.0f,
            "Killed by " + event.getSource().m_19385_(),
            null);

        // Flush this agent's memory to persistent storage before death
        controlled.memory().flushToPersistent();
        // Inherit this agent's memories into species memory
        PersistentMemoryManager pmm = PersistentMemoryManager.getInstance();
        // Species memory is loaded, extended with this agent's memories stamped with m_46467_, and
        // saved back under the entity-type string. The death event logged above is part of the
        // memory passed to inheritFrom.
        if (pmm != null) {
            String key = mob.m_6095_().toString();
            PersistentMemoryManager.SpeciesKnowledge sk = pmm.loadSpeciesMemory(key);
            sk.inheritFrom(controlled.memory(), mob.m_9236_().m_46467_());
            pmm.saveSpeciesMemory(key, sk);
        }

        // ── Inherit language: blend this individual's vocabulary into the
        //    species lamarckian store with lifespan-proportional weight ────
        if (controlled.language() != null) {
            // Example: 1200 lived ticks give a weight of 0.5, and 3000 give 1.0 after the cap, so
            // a short-lived agent moves the species lexicon only a little.
            final float lifeWeight = Math.min(1.0f, controlled.mind().livedTicks() / 2400.0f);
            SpeciesKnowledgeStore.Lineage lineage = SpeciesKnowledgeStore.lineageFor(mob.m_6095_());
            lineage.inheritLanguage(controlled.language().getInheritableEntries(), lifeWeight);
            // The updated lineage lexicon is saved so a later attach of this species can seed from
            // it.
            if (pmm != null) {
                pmm.saveSpeciesLexicon(mob.m_6095_().toString(), lineage.getSpeciesLexicon());
            }
        }

        // Detach MemorySystem storage
        controlled.memory().detachStorage();

        SpeciesKnowledgeStore.inheritFromDeath(mob, controlled.profile(), controlled.mind(), event.getSource());

        // ── Emotional trauma: witnesses feel fear, grief, and vengeance ────────
        // Estimate killer from the damage source
        LivingEntity killer = event.getSource().m_7639_() instanceof LivingEntity le ? le : null;

        // Find all living AGI agents within 24 blocks of death position
        AABB traumaZone = mob.m_20191_().m_82400_(24.0);
        // killer stays null when the source's m_7639_ is not a LivingEntity. It is still passed to
        // revenge.trigger, and no UUID is stored with the witness memory in that case.
        int witnessCount = 0;
        // Iteration covers every attached agent in every level; the level check and the
        // bounding-box intersection limit witnesses to the vicinity.
        for (ControlledMob witness : AGENTS.values()) {
            Mob wMob = witness.body().mob();
            // Witnesses failing m_6084_ are skipped, as is the killer itself when it is an agent.
            // The level test compares the Level references returned by m_9236_.
            if (!wMob.m_6084_() || wMob == killer) continue;
            if (wMob.m_9236_() != mob.m_9236_()) continue;
            if (!wMob.m_20191_().m_82381_(traumaZone)) continue;

            float distance = wMob.m_20270_(mob);
            // Example: a witness 12 blocks away gets 1 - 12/24 = 0.5. From 21.6 blocks outward,
            // including the corners of the box, the 0.1 floor applies, so every witness inside the
            // zone is affected.
            float attenuation = Math.max(0.1f, 1f - distance / 24f);

            // Same-species mobs feel stronger grief (pack trauma)
            boolean sameSpecies = wMob.m_6095_() == mob.m_6095_();
            float packBonus = sameSpecies ? 0.25f : 0.0f;

            // Closer social bond = deeper grief
            float bondGrief = witness.attachment().griefFor(mob.m_20148_());
            float fearGain  = (0.40f + packBonus) * attenuation;
            // Example at attenuation 0.5 for a same-species witness with no bond: fear 0.65 x 0.5
            // = 0.325, grief 0.55 x 0.5 = 0.275, revenge 0.85 x 0.5 = 0.425. A bond grief of 0.4
            // adds 0.2 to grief before attenuation.
            float griefGain = (0.30f + packBonus + bondGrief * 0.5f) * attenuation;
            float revengeGain = (0.60f + packBonus) * attenuation;

            // Feelings update
            witness.feelings().feel("fear",  fearGain);
            witness.feelings().feel("grief", griefGain);

            // Revenge motive
            witness.revenge().trigger(killer, revengeGain);

            // Hormones
            Homeostasis h = witness.body().getHomeostasis();
            // When a witness has no Homeostasis, both the adrenaline trigger and the adrenaline
            // share of the emotional weight are skipped.
            if (h != null) h.getHormones().trigger("adrenaline", 0.35f * attenuation);

            // Emotional memory
            float emotionalWeight = witness.feelings().getFear()
                + (h != null ? h.getHormones().getAdrenaline() * 0.5f : 0f);
            // The emotional weight is read after this death's fear was added above, so it already
            // includes the new fear.
            witness.memory().logEventEmotional(
                MemorySystem.MemoryEvent.Type.DANGER.name(),
                mob.m_20182_(), 0.75f * attenuation,
                "Witnessed death of " + mob.m_7755_().getString(),
                killer != null ? killer.m_20148_() : null,
                emotionalWeight);

            // World model observation at death location
            witness.worldModel().observe("DEATH", mob.m_20182_(), attenuation);

            witnessCount++;
        }
        LOGGER.info("Trauma: {} ({}) died, {} witnesses", mob.m_6095_(), mobId, witnessCount);

        LOGGER.info("SimpleAGI: inherited memories from {} lineage={}",
                mob.m_6095_(), SpeciesKnowledgeStore.lineageFor(mob.m_6095_()).generations());
    }

    // ── Core per-agent AGI loop ────────────────────────────────────────────────

    private static void tickAgent(ControlledMob controlled) {
        // Order matters through the pass. The body and feelings update first, heard language is
        // captured, then threats and signals are sensed. Scans refresh their caches on their phase
        // slots, the context is built from all of this, and the chosen intent runs before memory
        // decay.
        MobAgentBody        body     = controlled.body();
        MobBehaviorProfile  profile  = controlled.profile();
        SpeciesMind         mind     = controlled.mind();
        MemorySystem        memory   = controlled.memory();
        FeelingsSystem      feelings = controlled.feelings();
        RevengeMotive       revenge  = controlled.revenge();
        AttachmentSystem    attach   = controlled.attachment();
        MicroBehaviorSystem microB   = controlled.microBehavior();
        WorldModel          wm       = controlled.worldModel();
        LanguageSystem language = controlled.language();
        ResourceExchangeSystem resEx = controlled.resourceExchange();

        Mob mob = body.mob();
        // Returns early for a missing mob or when m_213877_ is true, skipping every system update
        // for this pass.
        if (mob == null || mob.m_213877_()) return;

        UUID uid = mob.m_20148_();
        // ── Stagger expensive tasks across mobs ───────────────────────────────
        // The phase counts this agent's own passes, so each slot comes round for every agent; the
        // entity ID offsets it so that different mobs spike at different passes.
        final long phase = mind.livedTicks() + mob.m_19879_();

        // ── Homeostasis tick ──────────────────────────────────────────────────
        Homeostasis  homeostasis  = body.getHomeostasis();
        // quickTick runs before the state is read, so feelings and the hunger ratio below see this
        // pass's values.
        homeostasis.quickTick(mob);
        BodyState    bodyState = homeostasis.getCurrentState();

        // ── Feelings tick ─────────────────────────────────────────────────────
        feelings.tick(bodyState);
        revenge.tick();
        feelings.decayPlaceFeelings();
        memory.incrementTick();

        // hungerRatio is 1 minus the body's hunger, so hunger 0.3 gives 0.7. With no body state it
        // is 0, which passes the offer check (below 0.7) and fails the food-word check (above
        // 0.4).
        float hungerRatio = bodyState != null ? (1f - bodyState.getHunger()) : 0f;

        if (mob.m_20069_() && bodyState != null) {
            bodyState.restoreHydration(0.002f); // slowly rehydrate in water
        }

        // ── Language tick ─────────────────────────────────────────────────────
        // What was heard since the last pass is read before the tick clears it.
        float[] heardMeaning = language != null ? language.getActiveMeaning() : null;
        if (language != null) {
            language.tick();
        }

        // ── Resource exchange tick ────────────────────────────────────────────
        resEx.tick();

        HormoneSystem hormones = homeostasis.getHormones();

        // ── Social exchange (staggered per mob) ───────────────────────────────
        if ((phase % SOCIAL_INTERVAL) == 0) {
            // Example: phase 640 runs social exchange because 640 % 40 is 0, and language exchange
            // because 640 % 320 is 0; phase 680 runs social exchange only.
            doSocialExchange(controlled, mob, hormones);
            // Language exchange runs on every 8th social slot
            if ((phase % (SOCIAL_INTERVAL * 8)) == 0) {
                doLanguageExchange(controlled, mob);
            }
        }

        // ── Danger detection + FEAR / calm feedback + reward events ──────────
        final boolean prevHadThreat = Boolean.TRUE.equals(PREV_HAD_THREAT.get(uid));
        // The previous flag was read before this scan and is overwritten only after both branches,
        // so the calm branch can tell that the last pass was threatened.
        LivingEntity threat = findNearestThreat(controlled);
        if (threat != null) {
            // Each threatened pass adds small fixed amounts (harm 0.02, fear 0.015, adrenaline
            // 0.08) and refreshes the threat in entity memory at 0.8, so exposure builds up over
            // consecutive passes.
            mind.sawThreat(threat instanceof Player);
            controlled.social().rememberHarm(threat, 0.02f);
            feelings.feel("fear", 0.015f);
            hormones.trigger("adrenaline", 0.08f);
            memory.rememberEntity(threat.m_20148_(), threat.m_6095_().toString(), 0.8f, threat.m_20182_());

            // ── Emotionally charged event (throttled to one pass in 20 per agent) ─────
            if ((phase % 20L) == 0) {
                // m_45527_ at the feet position decides whether the description gets the cave
                // prefix.
                boolean inCaveDanger = !mob.m_9236_().m_45527_(mob.m_20183_());
                String dangerDesc = (inCaveDanger ? "cave:" : "") + "Threat: " + threat.m_7755_().getString();
                // Importance scales with how close the agent is to death
                float baseImportance = 0.55f + (1f - mob.m_21223_() / mob.m_21233_()) * 0.30f;
                // Emotional weight = current fear + adrenaline
                float emotionalWeight = feelings.getFear() + hormones.getAdrenaline() * 0.5f;
                // Example: at 4 of 20 health the base importance is 0.55 + 0.8 x 0.30 = 0.79; at
                // full health it is 0.55.
                memory.logEventEmotional(MemorySystem.MemoryEvent.Type.DANGER.name(),
                    mob.m_20182_(), baseImportance, dangerDesc, threat.m_20148_(), emotionalWeight);
            }

            // ── Language: utter danger word (slot 0) if fear is high ──────────
            if (language != null && feelings.getFear() > 0.5f) {
                // Fear is tested after this pass's 0.015 was added. A vocalized danger word goes
                // to every attached language-capable listener within 16 blocks.
                Utterance dangerWord =
                        language.vocalize(LexiconEntry.SLOT_DANGER, mob.m_217043_(), true);
                broadcastUtterance(controlled, mob, dangerWord, LexiconEntry.SLOT_DANGER);
            }

            // ── Emit chemical signals ─────────────────────────────────────────
            LocalSignalField threatSf = LocalSignalField.forLevel(mob.m_9236_());
            // DANGER is placed at the threat's position with strength 0.7. HELP is placed at the
            // agent with strength 0.8 when health is under 40 percent of maximum. Both carry the
            // threat's UUID.
            threatSf.broadcast(LocalSignalField.SignalType.DANGER, threat.m_20182_(), 0.7f, uid, threat.m_20148_());
            if (mob.m_21223_() / mob.m_21233_() < 0.4f) {
                threatSf.broadcast(LocalSignalField.SignalType.HELP, mob.m_20182_(), 0.8f, uid, threat.m_20148_());
            }
            // Uses the same formula as the memory importance, so the world model marks the
            // threat's spot more strongly the more hurt the agent is.
            float dangerIntensity = 0.55f + (1f - mob.m_21223_() / mob.m_21233_()) * 0.30f;
            wm.observe("DANGER", threat.m_20182_(), dangerIntensity);
        } else {
            // A calm pass adds 0.008 calm and a faint SAFE belief of 0.05 at the agent's own spot.
            mind.survivedCalmTick();
            feelings.feel("calm", 0.008f);
            wm.observe("SAFE", mob.m_20182_(), 0.05f);
            // Example: threat, threat, calm, calm triggers dopamine 0.15 on the first calm pass
            // only.
            if (prevHadThreat) {
                homeostasis.getHormones().trigger("dopamine", 0.15f);
            }
            // SAFE is broadcast only while comfort exceeds 0.6, and it carries no target UUID.
            if (feelings.getComfort() > 0.6f) {
                LocalSignalField safeSf = LocalSignalField.forLevel(mob.m_9236_());
                safeSf.broadcast(LocalSignalField.SignalType.SAFE, mob.m_20182_(), 0.4f, uid, null);
            }
        }
        PREV_HAD_THREAT.put(uid, threat != null);

        wm.markVisited(mob.m_20182_());

        // Decay world model beliefs every 20 passes
        if ((phase % WM_TICK_INTERVAL) == 0) wm.tick();

        // ── Day/night ─────────────────────────────────────────────────────────
        long dayTime = mob.m_9236_().m_46468_() % 24000L;
        // With day time taken modulo 24000, sunrise spans 23000 through 499 across the wrap,
        // sunset 12000 through 13799 and night 13800 through 22999. The remaining 500 through
        // 11999 is day, and the three flags never overlap.
        boolean isSunrise = (dayTime >= 23000L || dayTime < 500L);
        boolean isNight   = (dayTime >= 13800L && dayTime < 23000L);
        boolean isSunset  = (dayTime >= 12000L && dayTime < 13800L);
        // onNighttime is called on every pass during night and sunrise, not once per night.
        if (isNight || isSunrise) hormones.onNighttime();

        // ── Slow scans (staggered per mob) ────────────────────────────────────

        // Group model (every GROUP_INTERVAL passes, per mob)
        if ((phase % GROUP_INTERVAL) == 0) {
            // Assessed with radius 20. Between slots, and before the first one, the cached model
            // or GroupCapabilityModel.ALONE is used.
            CACHED_GROUP.put(uid, GroupCapabilityModel.assess(mob, 20f, mob.m_9236_()));
        }
        GroupCapabilityModel group = CACHED_GROUP.getOrDefault(uid, GroupCapabilityModel.ALONE);

        // Revenge target
        LivingEntity revengeEntity = revenge.getKillerEntity();
        // The stored entity reference is preferred. If only a UUID remains, a box grown by 48
        // blocks is searched for a match, and revengeEntity stays null when none is found.
        if (revengeEntity == null && revenge.getKillerUUID() != null) {
            revengeEntity = findEntityByUUID(mob, revenge.getKillerUUID(), 48f);
        }

        // Chemical signal field (cheap read — always fresh)
        LocalSignalField sf = LocalSignalField.forLevel(mob.m_9236_());
        float sigDanger  = sf.senseIntensity(LocalSignalField.SignalType.DANGER,  mob.m_20182_(), 20f);
        float sigFood    = sf.senseIntensity(LocalSignalField.SignalType.FOOD,    mob.m_20182_(), 20f);
        float sigAttack  = sf.senseIntensity(LocalSignalField.SignalType.ATTACK,  mob.m_20182_(), 20f);
        float sigHelp    = sf.senseIntensity(LocalSignalField.SignalType.HELP,    mob.m_20182_(), 20f);
        float sigSafe    = sf.senseIntensity(LocalSignalField.SignalType.SAFE,    mob.m_20182_(), 20f);
        float sigRetreat = sf.senseIntensity(LocalSignalField.SignalType.RETREAT, mob.m_20182_(), 20f);

        // Accumulated attachment field (cheap)
        float homePull = attach.homePull(mob.m_20182_(), isNight, threat != null);

        // Water scan (every FOOD_INTERVAL passes, per mob staggered)
        if ((phase % FOOD_INTERVAL) == 1) { // offset by 1 from food scan
            // Offset by 1 from the food scan so the block scan and the item scan never land on the
            // same pass. Radius 16 checks up to 5 x 33 x 33 = 5445 block positions.
            Vec3 wp = findNearbyWater(mob, 16);
            if (wp != null) CACHED_WATER_POS.put(uid, wp); else CACHED_WATER_POS.remove(uid);
        }

        // Forward-looking day/night countdowns (in ticks until next event)
        long ticksToNight = 0, ticksToDay = 0;
        // Example: at day time 6000, ticksToNight is 13800 - 6000 = 7800. At 23500, ticksToDay is
        // 24500 - 23500 = 1000, and at 200 it is 300. During sunset both stay 0.
        if (!isNight && !isSunrise && !isSunset) {
            ticksToNight = 13800L - dayTime;
        } else if (isNight) {
            ticksToDay = 23000L - dayTime;
        } else if (isSunrise) {
            ticksToDay = (dayTime >= 23000L) ? (24500L - dayTime) : (500L - dayTime);
        }

        // Cave and light level detection one block above the mob's feet
        BlockPos eyePos = mob.m_20183_().m_7494_();
        // Sky visibility and light are sampled one block above the feet. lightLevel is the
        // brighter of sky and block light divided by 15, so block light 12 with sky light 0 gives
        // 0.8.
        boolean isInCave = !mob.m_9236_().m_45527_(eyePos);
        int skyLight   = mob.m_9236_().m_45517_(LightLayer.SKY, eyePos);
        int blockLight = mob.m_9236_().m_45517_(LightLayer.BLOCK, eyePos);
        float lightLevel = Math.max(skyLight, blockLight) / 15.0f;

        // Semantic food score + known threat (cheap passive checks)
        boolean knownThreatNearby = threat != null && memory.isKnownThreat(threat.m_20148_());
        // knownThreatNearby needs both a current threat and a memory entry marking that threat's
        // UUID as known.
        float semanticFood = memory.computeFoodScore(mob.m_20182_());

        // Update cached semantic zones (every ZONE_INTERVAL passes per mob)
        if ((phase % ZONE_INTERVAL) == 0) {
            // Safe zones are searched within 80 blocks and food zones within 64.
            Vec3 safeZone = wm.findSafeZone(mob.m_20182_(), 80f);
            Vec3 foodZone = wm.findFoodZone(mob.m_20182_(), 64f);
            if (safeZone != null) CACHED_SAFE_ZONE.put(uid, safeZone); else CACHED_SAFE_ZONE.remove(uid);
            if (foodZone != null) CACHED_FOOD_ZONE.put(uid, foodZone); else CACHED_FOOD_ZONE.remove(uid);
        }
        // zone is queried fresh on each pass, while the two zone positions come from the cache and
        // can be up to 39 passes old.
        WorldModel.ZoneBelief zone = wm.query(mob.m_20182_());
        Vec3 memorySafeZone = CACHED_SAFE_ZONE.get(uid);
        Vec3 memoryFoodZone = CACHED_FOOD_ZONE.get(uid);

        // Food scan (every FOOD_INTERVAL passes, per mob)
        if ((phase % FOOD_INTERVAL) == 0) {
            // A hit is recorded in the world model, in memory and in the signal field before any
            // word is vocalized. Between scans, the cached position can be up to 24 passes old.
            Vec3 foundFood = scanNearestFood(mob);
            if (foundFood != null) {
                CACHED_FOOD_POS.put(uid, foundFood);
                wm.observe("FOOD_FOUND", foundFood, 1.0f);
                memory.logEvent(
                    MemorySystem.MemoryEvent.Type.FOOD_FOUND.name(),
                    foundFood, 0.4f, "Food nearby", null);
                // Chemically broadcast food location to allies
                sf.broadcast(LocalSignalField.SignalType.FOOD, foundFood, 0.5f, uid, null);
                // Language: vocalize "food" word (slot 1) when food is discovered and agent is hungry
                if (language != null && hungerRatio > 0.4f) {
                    // The food word is vocalized only when hungerRatio exceeds 0.4.
                    Utterance foodWord =
                            language.vocalize(LexiconEntry.SLOT_FOOD, mob.m_217043_(), true);
                    broadcastUtterance(controlled, mob, foodWord, LexiconEntry.SLOT_FOOD);
                }
            } else {
                CACHED_FOOD_POS.remove(uid);
            }
        }
        // Use cached food position between scans
        Vec3 nearestFoodPos = CACHED_FOOD_POS.get(uid);

        // ── Build MindContext ─────────────────────────────────────────────────
        MindContext.Builder ctxBuilder = MindContext.builder()
            .nearestThreat(threat)
            .threatDistanceSq(threat != null ? mob.m_20280_(threat) : Double.MAX_VALUE)
            .nearestFood(nearestFoodPos)
            .healthRatio(mob.m_21223_() / mob.m_21233_())
            .hungerRatio(hungerRatio)
            // Feelings
            .fear(feelings.getFear())
            .confidence(feelings.getConfidence())
            .grief(feelings.getGrief())
            .loneliness(feelings.getLoneliness())
            .comfort(feelings.getComfort())
            .peacefulness(feelings.getPeacefulness())
            // Hormones
            .adrenaline(hormones.getAdrenaline())
            .cortisol(hormones.getCortisol())
            .dopamine(hormones.getDopamine())
            .serotonin(hormones.getSerotonin())
            .oxytocin(hormones.getOxytocin())
            .hormoneAggression(hormones.getAggression())
            // Personality (normalized 0..1)
            .aggressionTrait(mind.aggression())
            .curiosityTrait(mind.curiosity())
            .riskTolerance(1f - mind.caution())
            .sociability(profile.packSocial() ? 0.7f : 0.2f)
            // Group / revenge
            .group(group)
            .revengeMotive(revenge.getIntensity())
            .revengeTargetEntity(revengeEntity)
            // Environment
            .locationDangerScore(memory.computeDangerScore(mob.m_20182_()))
            .isNight(isNight)
            .isSunset(isSunset)
            .isSunrise(isSunrise)
            .dayTime(dayTime)
            .ticksToNight(ticksToNight)
            .ticksToDay(ticksToDay)
            // Cave + light
            .isInCave(isInCave)
            .lightLevel(lightLevel)
            // Known threat + semantic food
            .knownThreatNearby(knownThreatNearby)
            .semanticFoodScore(semanticFood)
            // Signal field
            .signalDanger(sigDanger)
            .signalFood(sigFood)
            .signalAttack(sigAttack)
            .signalHelp(sigHelp)
            .signalSafe(sigSafe)
            .signalRetreat(sigRetreat)
            // Boredom + homesickness
            .boredom(mind.getBoredom())
            .homesickness(homePull)
            .homePosition(attach.getHome())
            // World model
            .zoneDanger(zone.danger)
            .zoneFood(zone.food)
            .zoneFamiliarity(zone.familiarity)
            .memorySafeZone(memorySafeZone)
            .memoryFoodZone(memoryFoodZone)
            // Species cognitive tier — always injected
            .cognitiveTier(profile.tier());

        // ── Language: inject heard meaning into MindContext ───────────────────
        if (language != null) {
            // Each slot index picks the meaning value captured before language.tick ran on this
            // pass.
            ctxBuilder.langDanger(heardMeaning[LexiconEntry.SLOT_DANGER])
                      .langFood(heardMeaning[LexiconEntry.SLOT_FOOD])
                      .langSafe(heardMeaning[LexiconEntry.SLOT_SAFE])
                      .langAttack(heardMeaning[LexiconEntry.SLOT_ATTACK])
                      .langRetreat(heardMeaning[LexiconEntry.SLOT_RETREAT])
                      .langContact(heardMeaning[LexiconEntry.SLOT_CONTACT]);
        }

        // The context is fixed here. Later steps such as micro-behaviors and the trade rule read
        // ctx fields rather than the live systems.
        MindContext ctx = ctxBuilder.build();

        // ── DecisionEngine → ActionField ──────────────────────────────────────
        ActionField field = new ActionField();
        // A fresh field is made on each pass. DecisionEngine adds weights first, then profile bias
        // and role bias add to the same field before normalization.
        DecisionEngine.INSTANCE.process(ctx, field);

        // ── Profile bias + economic layer ─────────────────────────────────────
        applyProfileBias(field, controlled, ctx, threat);

        // ── Role assessment → role bias ───────────────────────────────────────
        RoleSystem.Role role = RoleSystem.assess(ctx, mind);
        // Role bias comes after profile bias. A LEADER that sees a threat also marks the threat's
        // position with ATTACK at strength 0.9.
        RoleSystem.applyRoleBias(field, role, ctx);
        // Leaders broadcast the attack signal when they find a threat
        if (role == RoleSystem.Role.LEADER && threat != null) {
            sf.broadcast(LocalSignalField.SignalType.ATTACK, threat.m_20182_(), 0.9f, uid, threat.m_20148_());
        }

        // ── Resolve intent ────────────────────────────────────────────────────
        field.softmaxNormalize();
        // sample is called only after softmaxNormalize has run over all the weights added above.
        ActionIntent chosen = field.sample();

        // Override with ACCEPT_ITEM if we have a valid pending offer and are hungry
        if (hungerRatio < 0.7f) {
            // Offers are held by their givers, so every agent's offers within 8 blocks are looked at.
            ResourceExchangeSystem.OfferRecord offer = null;
            // Stops at the first agent for which findAcceptableOffer returns an offer within 8
            // blocks of this mob. The loop covers every agent in every level, this one included.
            for (Iterator<ControlledMob> it = AGENTS.values().iterator(); offer == null && it.hasNext(); ) {
                offer = it.next().resourceExchange().findAcceptableOffer(mob, 8f);
            }
            // Use offer position if the item still exists (null-safe)
            boolean itemExists = offer != null && offer.position != null
                && (!(mob.m_9236_() instanceof ServerLevel sl)
                    || sl.m_8791_(offer.itemEntityId) != null);
            // Outside a ServerLevel the item check is skipped, so any offer with a position is
            // taken. In a ServerLevel, m_8791_ must find the offer's item entity ID. The accept
            // intent replaces whatever was sampled.
            if (itemExists) chosen = ActionIntent.acceptItem(offer.position);
        }

        // ── Execute ───────────────────────────────────────────────────────────
        executeForMob(body, chosen, controlled, threat);
        // The recorded name is that of the intent actually executed, including an accept override.
        mind.recordDecision(chosen.getType().name());

        // Emit retreat signal to allies when fleeing from danger + low health
        if (chosen.getType() == ActionIntent.Type.FLEE && mob.m_21223_() / mob.m_21233_() < 0.4f) {
            // RETREAT is broadcast at 0.6 only when the executed intent is FLEE and health is
            // under 40 percent.
            sf.broadcast(LocalSignalField.SignalType.RETREAT, mob.m_20182_(), 0.6f, uid, null);
        }

        // ── Micro-behaviors when idle ──────────────────────────────────────────
        if (chosen.getType() == ActionIntent.Type.IDLE ||
            chosen.getType() == ActionIntent.Type.EXPLORE) {
            // Micro-behaviors run only on IDLE or EXPLORE passes, using fear, curiosity and
            // boredom from the fixed context.
            microB.tick(mob, ctx.fear, ctx.curiosityTrait, ctx.boredom);
        }

        // decay per-entry emotional relationship data (cheap)
        memory.decayEntityRecords();
        // decay event importance every 20 passes so old news fades
        if ((phase % 20L) == 0) {
            // Uses the same phase test as the danger-memory throttle, so importance decays once
            // per 20 of this agent's passes, while entity records decay on every pass.
            memory.decayImportance();
        }
    }

    // ── Profile bias + economic layer ─────────────────────────────────────────

    private static void applyProfileBias(ActionField field, ControlledMob controlled,
                                          MindContext ctx, LivingEntity threat) {
        // Each rule below is independent, so several can add weight to the field in one pass.
        MobBehaviorProfile profile = controlled.profile();
        SpeciesMind        mind    = controlled.mind();
        Mob                mob     = controlled.body().mob();

        // Trade-capable tiers offer food to nearby same-species agents
        if (profile.tier().canInitiateTrade && ctx.hungerRatio < 0.4f && ctx.oxytocin > 0.3f) {
            // Trading needs a trade-capable tier, hungerRatio under 0.4 and oxytocin over 0.3.
            // Only attached mobs of the same type within 8 blocks are candidates.
            AABB tradeZone = mob.m_20191_().m_82400_(8.0);
            for (Mob candidate : mob.m_9236_().m_45976_(Mob.class, tradeZone)) {
                if (candidate == mob || !candidate.m_6084_()) continue;
                ControlledMob otherAgent = AGENTS.get(candidate.m_20148_());
                if (otherAgent == null || !candidate.m_6095_().equals(mob.m_6095_())) continue;

                Vec3 nearFood = ctx.nearestFood;
                // The food item is searched within 4 blocks of this agent, not of the candidate.
                // The first candidate that gets an offer ends the loop, so at most one OFFER_ITEM
                // at weight 0.3 is added.
                if (nearFood != null) {
                    // Offer a copy of the first edible item nearby to the candidate
                    List<ItemEntity> foodItems =
                        mob.m_9236_().m_6443_(ItemEntity.class,
                            mob.m_20191_().m_82400_(4.0),
                            e -> !e.m_213877_() && e.m_32055_().m_41614_());
                    if (!foodItems.isEmpty()) {
                        field.add(ActionIntent.offerItem(foodItems.get(0).m_32055_().m_41777_(), candidate), 0.3);
                        break;
                    }
                }
            }
        }

        // Water-preferring mobs move toward nearby water when out of it
        if ((profile.prefersWater() || mind.waterAffinity() > 0.55f) &&
            !mob.m_20069_()) {
            // The cached water position is used when present. Otherwise a direct scan of radius 12
            // (up to 5 x 25 x 25 = 3125 blocks) runs on this pass, and its result is not cached.
            Vec3 water = CACHED_WATER_POS.get(mob.m_20148_());
            if (water == null) water = findNearbyWater(mob, 12);
            if (water != null) {
                field.add(ActionIntent.moveTo(water), 0.8);
            }
        }

        // Pack-social: join the attack target of attached same-species allies
        if (profile.packSocial()) {
            // Weight 1.2 equals the harassment attack weight below.
            LivingEntity allyTarget = findPackTarget(mob);
            if (allyTarget != null) {
                field.add(ActionIntent.attackEntity(allyTarget), 1.2);
            }
        }

        // Player-harassing
        if (profile.harassesPlayers()) {
            // Example: attack range 2 with player hostility 0.5 searches 2 + 0.5 x 6 = 5 blocks.
            Player player = findNearestPlayer(mob, profile.attackRange() +
                mind.playerHostility() * 6.0);
            if (player != null) {
                // The move target stops 1.5 blocks short of the player, along the line from the
                // agent.
                Vec3 offset = player.m_20182_().m_82546_(mob.m_20182_()).m_82541_().m_82490_(1.5);
                field.add(ActionIntent.moveTo(player.m_20182_().m_82546_(offset)), 1.0);
                field.add(ActionIntent.attackEntity(player), 1.2);
            }
        }
    }

    // ── Execute intent against a Mob body ─────────────────────────────────────

    private static void executeForMob(MobAgentBody body, ActionIntent intent, ControlledMob controlled, LivingEntity nearestThreat) {
        // FLEE and ATTACK_ENTITY fall back to the nearest threat when the intent carries no
        // entity. The other cases do nothing when their target is missing.
        Mob mob = body.mob();

        switch (intent.getType()) {

            case FLEE -> {
                // Flee from the threat entity stored in the intent, or fall back to nearestThreat
                LivingEntity target = intent.getTarget(LivingEntity.class);
                // The flee speed is fixed at 1.3 regardless of profile.
                Vec3 fleeFrom = target != null ? target.m_20182_()
                              : (nearestThreat != null ? nearestThreat.m_20182_() : null);
                if (fleeFrom != null) body.moveAwayFrom(fleeFrom, 1.3);
            }

            case ATTACK_ENTITY -> {
                LivingEntity target = intent.getTarget(LivingEntity.class);
                if (target == null) target = nearestThreat;
                if (target != null) body.attack(target);
            }

            case MOVE_TO_TARGET -> {
                Vec3 pos = intent.getTarget(Vec3.class);
                if (pos != null) {
                    body.moveTo(pos, controlled.profile().exploreSpeed());
                }
            }

            // Only items within the bounding box grown by 2 blocks count. The first edible one is
            // removed with m_146870_, then hunger recovers 0.35, hydration 0.05 and dopamine fires
            // at 0.25.
            case EAT -> {
                List<ItemEntity> edibles = mob.m_9236_().m_6443_(ItemEntity.class,
                    mob.m_20191_().m_82400_(2.0),
                    e -> !e.m_213877_() && e.m_32055_().m_41614_());
                if (!edibles.isEmpty()) {
                    ItemEntity food = edibles.get(0);
                    if (!food.m_213877_()) {
                        food.m_146870_();
                        // Restore hunger in the homeostasis system
                        Homeostasis h = body.getHomeostasis();
                        if (h != null) {
                            BodyState bs = h.getCurrentState();
                            if (bs != null) { bs.restoreHunger(0.35f); bs.restoreHydration(0.05f); }
                            HormoneSystem hs = h.getHormones();
                            if (hs != null) hs.trigger("dopamine", 0.25f);
                        }
                    }
                }
            }

            case IDLE -> body.stopMoving();

            case EXPLORE -> {
                UUID mobId = mob.m_20148_();
                Vec3 exploreTarget = EXPLORE_TARGETS.get(mobId);
                // A new target is picked when none exists, when the agent is within 3 blocks
                // (squared distance under 9), or when m_26571_ on m_21573_() returns true.
                if (exploreTarget == null
                        || mob.m_20182_().m_82557_(exploreTarget) < 9
                        || mob.m_21573_().m_26571_()) {
                    exploreTarget = nextExploreTarget(mob, controlled.profile());
                    EXPLORE_TARGETS.put(mobId, exploreTarget);
                }
                body.moveTo(exploreTarget, controlled.profile().exploreSpeed());
            }

            case OFFER_ITEM -> {
                // Offer the intent's item stack to a nearby entity via ResourceExchangeSystem.
                // The ActionIntent must carry both an ItemStack and a target entity.
                ActionIntent.OfferItemTarget offerTarget = intent.getTarget(ActionIntent.OfferItemTarget.class);
                // The offer needs a target passing m_6084_. It is stored by the giver's
                // ResourceExchangeSystem, which is why the accept check in tickAgent scans every
                // agent.
                if (offerTarget != null && offerTarget.target() != null && offerTarget.target().m_6084_()) {
                    controlled.resourceExchange().offer(mob, offerTarget.stack(), offerTarget.target().m_20148_());
                }
            }

            case ACCEPT_ITEM -> {
                // Move toward wherever the offered item is sitting on the ground
                Vec3 itemPos = intent.getTarget(Vec3.class);
                if (itemPos != null) {
                    // Approaching an offered item uses 1.2 times the explore speed.
                    body.moveTo(itemPos, controlled.profile().exploreSpeed() * 1.2);
                }
            }

            default -> { /* unknown intent type — ignore */ }
        }
    }

    // ── Social exchange ────────────────────────────────────────────────────────

    private static void doSocialExchange(ControlledMob controlled, Mob mob,
                                          HormoneSystem hormones) {
        // Every attached mob in the box grown by 12 blocks counts as an ally regardless of
        // species. Their UUIDs feed decayAbsentBonds afterwards.
        AABB socialZone = mob.m_20191_().m_82400_(12.0);
        List<Mob> nearby = mob.m_9236_().m_45976_(Mob.class, socialZone);
        Set<UUID> seenIds = new HashSet<>();
        boolean foundAlly = false;

        for (Mob otherMob : nearby) {
            if (otherMob == mob || !otherMob.m_6084_()) continue;
            ControlledMob other = AGENTS.get(otherMob.m_20148_());
            if (other == null || other.body().isRemoved()) continue;

            seenIds.add(otherMob.m_20148_());
            foundAlly = true;

            // ── Social Exchange Processing ──
            SocialExchangeSystem.SocialExchange exc =
                SocialExchangeSystem.exchange(
                    mob, otherMob, controlled.feelings(), other.feelings());

            // Shared memories
            for (SocialExchangeSystem.MemoryPacket pkt : exc.sharedMemories) {
                // Each packet is logged into both agents' memories at 70 percent of its intensity.
                // A pair in range can record packets again when the other agent's own social slot
                // comes.
                controlled.memory().logEvent(pkt.type, pkt.location, pkt.intensity * 0.7f, "Shared: " + pkt.type, otherMob.m_20148_());
                other.memory().logEvent(pkt.type, pkt.location, pkt.intensity * 0.7f, "Shared: " + pkt.type, mob.m_20148_());
            }

            // Oxytocin bonding
            hormones.trigger("oxytocin", 0.01f);
            controlled.feelings().feel("attachment", 0.01f);

            float dist = mob.m_20270_(otherMob);
            // Example: a partner 3 blocks away gives closeness 1 - 3/12 = 0.75, and one 12 or more
            // blocks away gives 0.
            float closeness = Math.max(0f, 1f - dist / 12f);
            controlled.attachment().reinforceBond(otherMob.m_20148_(), closeness);

            // An ally with fear above 0.6 leaves a danger event at its own position, with
            // importance half its fear.
            if (other.feelings().getFear() > 0.6f) {
                controlled.memory().logEvent(MemorySystem.MemoryEvent.Type.DANGER.name(),
                    otherMob.m_20182_(), other.feelings().getFear() * 0.5f,
                    "Social signal: ally is afraid", otherMob.m_20148_());
            }
        }

        // Bonds with mobs not seen on this slot decay; seenIds holds only attached allies.
        controlled.attachment().decayAbsentBonds(seenIds);

        if (!foundAlly) {
            // Loneliness rises by 0.008 only when no attached mob was nearby on this slot.
            controlled.feelings().addLoneliness(0.008f);
        }
    }

    // ── Language exchange ─────────────────────────────────────────────────────

    private static void doLanguageExchange(ControlledMob controlled, Mob mob) {
        // Pairs this agent with every attached language-capable mob within 16 blocks. Trust is
        // computed per pair from the two mobs and this agent's attachment state.
        LanguageSystem myLang = controlled.language();
        if (myLang == null) return;
        AABB langZone = mob.m_20191_().m_82400_(16.0);
        for (Mob otherMob : mob.m_9236_().m_45976_(Mob.class, langZone)) {
            if (otherMob == mob || !otherMob.m_6084_()) continue;
            ControlledMob other = AGENTS.get(otherMob.m_20148_());
            if (other == null || other.language() == null) continue;
            float trust = SocialExchangeSystem.calculateTrust(
                mob, otherMob, controlled.attachment());
            SocialExchangeSystem.exchangeLanguage(
                myLang, other.language(), trust);
        }
    }

    /** Broadcasts an utterance to nearby agents so they can update their vocabulary. */
    private static void broadcastUtterance(ControlledMob controlled, Mob mob,
                                            Utterance word, int slot) {
        if (word == null) return;
        boolean canTeach = controlled.profile().tier().canTeach();
        // Tiers that can teach pass the slot index as a hint; all others pass -1.
        int hint = canTeach ? slot : -1; // teaching = provide a slot hint to nearby peers
        AABB zone = mob.m_20191_().m_82400_(16.0);
        for (Mob listener : mob.m_9236_().m_45976_(Mob.class, zone)) {
            if (listener == mob || !listener.m_6084_()) continue;
            ControlledMob other = AGENTS.get(listener.m_20148_());
            if (other == null || other.language() == null) continue;
            float dist = mob.m_20270_(listener);
            // Example: a listener 4 blocks away hears with confidence 1 - 4/16 = 0.75; at 16
            // blocks or more it is 0.
            float conf = Math.max(0f, 1f - dist / 16f);
            other.language().hear(word, hint, conf);
            // Danger word: listeners that also see a threat reinforce the danger slot
            if (slot == LexiconEntry.SLOT_DANGER) {
                // Each listener runs its own 16-block threat scan, so a danger word costs one scan
                // per attached listener.
                LivingEntity listenerThreat = findNearestThreat(other);
                if (listenerThreat != null) other.language().reinforce(LexiconEntry.SLOT_DANGER, 0.15f);
            }
        }
        LOGGER.debug("[vocalize] {} uttered {} for slot={}",
            mob.m_6095_(), word, slot);
    }

    // ── Threat detection with social memory ───────────────────────────────────

    private static LivingEntity findNearestThreat(ControlledMob controlled) {
        // Keeps the closest entity by squared distance that isThreat accepts, within the box grown
        // by 16 blocks; returns null when none qualifies.
        Mob mob = controlled.body().mob();
        AABB area = mob.m_20191_().m_82400_(16.0);
        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (LivingEntity entity : mob.m_9236_().m_45976_(LivingEntity.class, area)) {
            if (entity == mob || !entity.m_6084_()) continue;
            if (isThreat(entity, mob, controlled)) {
                double dist = mob.m_20280_(entity);
                if (dist < nearestDist) { nearestDist = dist; nearest = entity; }
            }
        }
        return nearest;
    }

    private static boolean isThreat(LivingEntity entity, Mob mob, ControlledMob controlled) {
        // A friendly enough disposition rules the entity out as a threat.
        float disposition = controlled.social().dispositionToward(
            mob, entity, controlled.profile());
        // Disposition is checked first, so a well-liked entity is never a threat even if it is an
        // Enemy or targets this mob. Otherwise it accepts a player that is this mob's m_5448_
        // target and fails m_7500_, any Enemy, or a mob whose m_5448_ is this mob.
        if (disposition > 0.35f) return false;

        if (entity instanceof Player p && !p.m_7500_() && mob.m_5448_() == p) return true;
        if (entity instanceof Enemy) return true;
        if (entity instanceof Mob other && other.m_5448_() == mob) return true;
        return false;
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private static Vec3 scanNearestFood(Mob mob) {
        // Returns the first edible item found within 12 blocks
        AABB area = mob.m_20191_().m_82400_(12.0);
        // Returns the first item in list order passing m_6084_ and m_41614_, which is not
        // necessarily the closest one.
        for (ItemEntity item : mob.m_9236_().m_45976_(ItemEntity.class, area)) {
            if (item.m_6084_() && item.m_32055_().m_41614_()) return item.m_20182_();
        }
        return null;
    }

    private static Player findNearestPlayer(Mob mob, double radius) {
        // Starting the best distance at radius squared limits the result to players strictly
        // inside a sphere of that radius, although the query box is a cube.
        Player nearest = null; double nearestDist = radius * radius;
        for (Player p : mob.m_9236_().m_45976_(Player.class, mob.m_20191_().m_82400_(radius))) {
            if (!p.m_6084_() || p.m_7500_()) continue;
            double dist = mob.m_20280_(p);
            if (dist < nearestDist) { nearestDist = dist; nearest = p; }
        }
        return nearest;
    }

    private static LivingEntity findPackTarget(Mob mob) {
        for (Mob other : mob.m_9236_().m_45976_(Mob.class, mob.m_20191_().m_82400_(12.0))) {
            // Returns the first attached mob of the same type, in list order, whose target is live
            // and is not this mob.
            if (other == mob || other.m_6095_() != mob.m_6095_() || !isAttached(other)) continue;
            LivingEntity target = other.m_5448_();
            if (target != null && target != mob && target.m_6084_()) return target;
        }
        return null;
    }

    private static Vec3 findNearbyWater(Mob mob, int radius) {
        Level level = mob.m_9236_();
        BlockPos origin = mob.m_20183_();
        // Scans y from -2 to 2 as the outer loop, then x and z, and returns the first match in
        // that order rather than the nearest one.
        for (int y = -2; y <= 2; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                        return Vec3.m_82512_(pos);
                    }
                }
            }
        }
        return null;
    }

    private static Vec3 nextExploreTarget(Mob mob, MobBehaviorProfile profile) {
        // Aquatic/amphibious mobs explore closer; land mobs explore further
        double angle = mob.m_217043_().m_188500_() * Math.PI * 2;
        // The ternary's else branch is the whole sum, so water-preferring mobs always go 6 blocks
        // and others go 8 to 18. The target keeps the current y.
        double dist  = profile.prefersWater() ? 6.0 : 8.0 + mob.m_217043_().m_188500_() * 10.0;
        return mob.m_20182_().m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
    }

    private static LivingEntity findEntityByUUID(Mob self, UUID uuid, float radius) {
        for (LivingEntity e : self.m_9236_().m_45976_(LivingEntity.class, self.m_20191_().m_82400_(radius))) {
            // Returns the first entity in the box that has the UUID and passes m_6084_.
            if (e.m_20148_().equals(uuid) && e.m_6084_()) return e;
        }
        return null;
    }

    // ── Per-mob cache cleanup ──────────────────────────────────────────────────
    private static void clearPerMobCaches(UUID id) {
        // Covers the six cache maps; EXPLORE_TARGETS is not among them.
        CACHED_FOOD_POS.remove(id);
        CACHED_SAFE_ZONE.remove(id);
        CACHED_FOOD_ZONE.remove(id);
        CACHED_GROUP.remove(id);
        CACHED_WATER_POS.remove(id);
        PREV_HAD_THREAT.remove(id);
    }

    // ── Controlled mob state ───────────────────────────────────────────────────

    /**
     * One live agent: body + all behavioral systems.
     */
    private record ControlledMob(
            MobAgentBody        body,
            MobBehaviorProfile  profile,
            SocialMemory        social,
            SpeciesMind         mind,
            AgiGoal             agiGoal,
            MemorySystem        memory,
            FeelingsSystem      feelings,
            RevengeMotive       revenge,
            AttachmentSystem    attachment,
            MicroBehaviorSystem microBehavior,
            WorldModel          worldModel,
            LanguageSystem      language,
            ResourceExchangeSystem resourceExchange
    ) {}
}
