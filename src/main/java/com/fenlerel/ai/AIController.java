package com.fenlerel.ai;

import com.mojang.logging.LogUtils;
import com.fenlerel.Config;
import com.fenlerel.action.ActionExecutor;
import com.fenlerel.action.ActionField;
import com.fenlerel.action.ActionIntent;
import com.fenlerel.body.BotEntity;
import com.fenlerel.body.core.Homeostasis;
import com.fenlerel.body.core.InstinctSystem;
import com.fenlerel.build.BuildExecutor;
import com.fenlerel.build.BuildPlanner;
import com.fenlerel.core.ActionScheduler;
import com.fenlerel.core.AttentionSystem;
import com.fenlerel.core.DecisionEngine;
import com.fenlerel.core.FailureModel;
import com.fenlerel.core.GroupCapabilityModel;
import com.fenlerel.core.MindContext;
import com.fenlerel.core.PredictionSystem;
import com.fenlerel.core.SkillSystem;
import com.fenlerel.core.StabilityGovernor;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.memory.PersistentMemoryManager;
import com.fenlerel.perception.PerceptionResult;
import com.fenlerel.perception.PerceptionSystem;
import com.fenlerel.personality.Personality;
import com.fenlerel.personality.SelfModel;
import com.fenlerel.structure.StructureTemplate;
import com.fenlerel.structure.TemplateLibrary;
import com.fenlerel.world.WorldState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "simple_agi")
public class AIController {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int DEFAULT_TICK_INTERVAL = 5;

    private static BotEntity botEntity;
    private static int tickCounter = 0;

    private static final MemorySystem memory = new MemorySystem();
    private static final Personality personality = new Personality();
    private static final ActionScheduler scheduler = new ActionScheduler();
    private static final StabilityGovernor governor = new StabilityGovernor();
    private static final SkillSystem skills = new SkillSystem();
    private static Homeostasis homeostasis;

    private static float lastHealth = -1f;
    private static int lastHunger = -1;
    private static ActionIntent lastLoggedIntent = null;

    private static boolean isBuilding = false;
    private static String buildTemplateName = null;
    private static BlockPos buildStartPos = null;
    private static List<ActionIntent> buildPlan = new ArrayList<>();
    private static int buildStepIndex = 0;
    private static ActionIntent activeBuildIntent = null; // Track current build action for completion detection
    private static int buildRetryCount = 0;
    private static int buildStalledTicks = 0;
    private static final int MAX_BUILD_RETRIES = 3;
    private static final int BUILD_STALL_THRESHOLD = 40;

    /**
     * Register the bot entity for AI processing.
     */
    public static void setBot(BotEntity bot) {
        // Flush existing memory before switching bots
        if (botEntity != null) {
            // The flush and detach must come first so the old bot's memory is written out before
            // storage moves to the new bot's UUID.
            memory.flushToPersistent();
            memory.detachStorage();
        }

        botEntity = bot;
        if (bot != null) {
            // Seeding the last health and hunger values from the new bot keeps its first
            // perception from being read as a change carried over from the previous bot.
            lastHealth = bot.m_21223_();
            lastHunger = bot.m_36324_().m_38702_();

            // Load persistent memory for this bot
            PersistentMemoryManager pmm = PersistentMemoryManager.getInstance();
            // Without a persistence manager, memory stays in use but is neither loaded nor
            // attached to storage.
            if (pmm != null) {
                memory.loadFromPersistent(pmm, bot.m_20148_());
                memory.attachStorage(pmm, bot.m_20148_());
            }
        }
    }

    /**
     * Get the currently registered bot entity.
     */
    public static BotEntity getBot() {
        return botEntity;
    }

    /**
     * Start building a template in front of the bot.
     *
     * @param templateName the name of the registered template
     * @return true if build plan was created successfully
     */
    public static boolean startBuild(String templateName) {
        if (botEntity == null || botEntity.m_213877_()) {
            LOGGER.warn("Cannot start build: bot is null or removed");
            return false;
        }

        StructureTemplate template = TemplateLibrary.getTemplate(templateName);
        if (template == null) {
            LOGGER.warn("Cannot start build: unknown template '{}'", templateName);
            return false;
        }

        // Pick build site: 2 blocks ahead of bot facing direction
        Vec3 lookDir = botEntity.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // The forward vector is flattened to the ground plane (so the pitch does not shorten it),
        // normalised, scaled by 2 and truncated toward zero per axis, so a diagonal facing of about
        // 0.71 per axis gives an offset of 1 each way, not 2.
        BlockPos startPos = botEntity.m_20183_().m_7918_(
                (int)(lookDir.f_82479_ * 2), 0, (int)(lookDir.f_82481_ * 2));

        // An empty plan is taken to mean missing materials, and in that case no build state is
        // changed.
        List<ActionIntent> plan = BuildPlanner.planWithInventoryCheck(template, startPos, botEntity);
        if (plan.isEmpty()) {
            LOGGER.warn("Cannot start build '{}' — bot has insufficient materials", templateName);
            return false;
        }

        isBuilding = true;
        buildTemplateName = templateName;
        buildStartPos = startPos;
        buildPlan = plan;
        buildStepIndex = 0;
        activeBuildIntent = null;
        buildRetryCount = 0;

        LOGGER.info("Started building template '{}' at {}", templateName, startPos);
        return true;
    }

    /**
     * Stop any active build.
     */
    public static void stopBuild() {
        isBuilding = false;
        buildTemplateName = null;
        buildStartPos = null;
        // The plan list is cleared in place; startBuild swaps in a new list, so no caller's list
        // is shared afterwards.
        buildPlan.clear();
        buildStepIndex = 0;
        activeBuildIntent = null;
        // The forced interrupt cancels any in-flight build action so the scheduler is free for
        // normal decisions.
        scheduler.forceInterrupt();
        LOGGER.info("Build stopped");
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only process at END phase; decisions run at a configurable interval
        if (event.phase != TickEvent.Phase.END) return;

        if (botEntity == null || botEntity.m_213877_()) {
            return;
        }

        tickCounter++;
        int interval = Config.aiTickInterval;
        // A non-positive configured interval falls back to 5 ticks, which avoids running every
        // tick or never.
        if (interval <= 0) interval = DEFAULT_TICK_INTERVAL;

        // With an interval of 5, tick runs on every fifth END phase while a bot is present; the
        // counter does not advance while no bot is set.
        if (tickCounter >= interval) {
            tickCounter = 0;
            tick();
        }
    }

    private static void tick() {
        LOGGER.debug("AIController tick");

        // Step 1: Scan environment
        PerceptionSystem.PerceptionResult perception = PerceptionSystem.scan(botEntity);

        // Step 2: Build WorldState and select Top-K Foci
        WorldState world = WorldState.from(botEntity, perception, memory);
        // Attention picks the top 3 foci. In this method they are only written to the debug log.
        List<AttentionSystem.Focus> focus = AttentionSystem.selectTop(world, isBuilding, 3);

        // Step 3: Log perception to memory
        if (perception.bodyState != null) {
            logToMemory(perception);
        }

        // Step 4: Update personality based on experience
        SelfModel self = personality.getSelfModel();
        self.tick(botEntity, perception);

        // Step 4b: Update body homeostasis
        if (botEntity != null && botEntity.getHomeostasis() != null) {
            // This is a second perception scan in the same tick, passed to homeostasis instead of
            // reusing the first result.
            PerceptionResult perceptionResult = PerceptionSystem.scan(botEntity);
            homeostasis = botEntity.getHomeostasis();
            homeostasis.tick(botEntity, perceptionResult);

            // Log the current body demand, if any
            InstinctSystem.InstinctPriority demand = homeostasis.getCurrentDemand();
            if (demand != null) {
                LOGGER.info("Body override: {} (priority={})", demand.instinct().getId(), demand.priority());
            }
        }

        // Step 5: Select and execute action (or continue building)
        ActionIntent chosen = null;

        // Check whether the scheduler wants to interrupt the current action
        boolean shouldInterrupt = scheduler.shouldInterrupt(botEntity, perception);

        // While building, the decision engine and the interrupt check are bypassed, so threats
        // cannot pre-empt a build step from here. Only stopBuild ends build mode.
        if (isBuilding) {
            // Build mode: get next planned step instead of decision engine
            chosen = processBuildStep();
            if (chosen != null) {
                scheduler.start(chosen);
                // Remembering the started intent is what lets processBuildStep check its
                // completion on the next pass.
                activeBuildIntent = chosen;
            }
        } else if (scheduler.isFinished() || shouldInterrupt) {
            // Handle interrupt: force-clear and record it as a failure
            if (shouldInterrupt) {
                scheduler.forceInterrupt();
                self.updateAfterFailure("INTERRUPT", 0.1f);
            }

            // Step 5a: Find primary threat for MindContext
            LivingEntity nearestThreat = null;
            // The sentinel stays at Double.MAX_VALUE and the threat stays null when no living
            // entity is visible. Every live visible entity counts here, not only hostile ones.
            double nearestThreatDistSq = Double.MAX_VALUE;
            if (perception.visibleEntities != null) {
                for (LivingEntity entity : perception.visibleEntities) {
                    if (entity != null && entity.m_6084_()) {
                        double d = entity.m_20238_(botEntity.m_20182_());
                        if (d < nearestThreatDistSq) {
                            nearestThreatDistSq = d;
                            nearestThreat = entity;
                        }
                    }
                }
            }

            // Step 5b: Build MindContext for decision system
            long dayTime = botEntity.m_9236_().m_46468_() % 24000;
            // Day time is taken modulo 24000, so the night window wraps past zero: 13800 through
            // 23999 and 0 through 499 all count as night.
            boolean nightCtx = dayTime >= 13800 || dayTime < 500;
            float hpRatio = botEntity.m_21223_() / botEntity.m_21233_();
            // Hunger ratio is inverted so 0 means full and 1 means starving, with 20 as the full
            // food level: a food level of 5 gives 0.75.
            float hungerRatio = 1.0f - (botEntity.m_36324_().m_38702_() / 20.0f);
            // Stress adds no fear up to 0.5; above that it scales by 1.2, so a stress of 0.9 gives
            // a fear of 0.48.
            float stressFear = self.getStress() > 0.5f ? (self.getStress() - 0.5f) * 1.2f : 0.0f;

            MindContext ctx = MindContext.builder()
                .nearestThreat(nearestThreat)
                .threatDistanceSq(nearestThreatDistSq)
                .nearestFood(world.nearestFood != null ? world.nearestFood.m_20182_() : null)
                .healthRatio(hpRatio)
                .hungerRatio(hungerRatio)
                .confidence(self.getConfidence())
                .fear(stressFear)
                .boredom(self.getBoredom())
                .group(GroupCapabilityModel.assess(botEntity, 20.0f, botEntity.m_9236_()))
                .locationDangerScore(memory.computeDangerScore(botEntity.m_20182_()))
                .isNight(nightCtx)
                .isSunset(dayTime >= 12000 && dayTime < 13800)
                .isSunrise(dayTime >= 22000)
                .dayTime(dayTime)
                .adrenaline(homeostasis != null ? homeostasis.getHormones().getAdrenaline() : 0f)
                .cortisol(homeostasis != null ? homeostasis.getHormones().getCortisol() : 0f)
                .dopamine(homeostasis != null ? homeostasis.getHormones().getDopamine() : 0.5f)
                .hormoneAggression(homeostasis != null ? homeostasis.getHormones().getAggression() : 0f)
                .build();

            // Step 5c: DecisionEngine produces ActionField from all Minds
            ActionField field = new ActionField();
            DecisionEngine.INSTANCE.process(ctx, field);

            // Step 5d: Apply predictions to the action field
            PredictionSystem.apply(world, field, isBuilding);

            // Step 5e: Apply personality, skill bias, and reliability to action weights
            for (ActionIntent intent : new ArrayList<>(field.getWeights().keySet())) {
                double bias = self.computeActionBias(intent.getType());
                double skillBias = skills.actionBias(intent);
                double reliabilityBias = FailureModel.weightMultiplier(intent, skills, world);
                double newWeight = field.getWeight(intent) * bias * skillBias * reliabilityBias;
                field.set(intent, newWeight);
            }

            // Step 5f: Stability governor prevents erratic behavior
            field = governor.evaluate(field, botEntity);

            // Step 5g: Noise injection, scaled by boredom
            double noiseMag = 0.02 + self.getBoredom() * 0.05;
            field.addNoise(noiseMag);

            // Step 5h: Softmax sharpening for focus
            field.softmaxNormalize();

            // Step 5i: Sample intent
            chosen = field.sample();
            // Registering with the governor after starting lets its next evaluation account for
            // this choice.
            scheduler.start(chosen);
            governor.registerAction(chosen);

            // Step 5j: Store decision in memory for learning
            memory.logEvent(MemorySystem.MemoryEvent.Type.DECISION.name(), botEntity.m_20182_(), 0.3f,
                    "Chose action: " + chosen.getType());

            LOGGER.info("AIController tick - sampled intent: {}", chosen);
        }

        // Step 6: Advance the scheduler
        scheduler.tick(botEntity);

        // Step 7: Execute actions if we have a current intent
        ActionIntent current = scheduler.getCurrent();
        if (current != null) {
            switch (current.getType()) {
                case PLACE_BLOCK:
                case BREAK_BLOCK:
                    BuildExecutor.execute(botEntity, current, perception);
                    break;
                default:
                    ActionExecutor.execute(botEntity, current, perception);
                    break;
            }
        }

        // Debug logging of AI state
        if (perception.bodyState != null) {
            LOGGER.debug("AIController state: intent={}, focus={}, danger={}, food={}, health={}/{}, hunger={}, stress={}, bored={}",
                    current != null ? current.getType() : "null",
                    focus,
                    world.dangerScore,
                    world.foodScore,
                    perception.bodyState.health,
                    perception.bodyState.maxHealth,
                    perception.bodyState.hunger,
                    self.getStress(),
                    self.getBoredom());
        }

        // Step 8: Increment tick counter and decay memory
        memory.incrementTick();
        memory.decayImportance();

        // Clear explore state when not exploring
        if (current == null || current.getType() != ActionIntent.Type.EXPLORE) {
            ActionExecutor.clearExploreState(botEntity);
        }
    }

    private static ActionIntent processBuildStep() {
        if (buildPlan == null || buildPlan.isEmpty()) {
            stopBuild();
            return null;
        }

        // If scheduler is still running a build action, keep going
        if (!scheduler.isFinished()) {
            return null; // No new action needed while previous is running
        }

        // Check if the previous build action actually completed
        if (activeBuildIntent != null) {
            boolean stepComplete = isBuildStepComplete(activeBuildIntent);
            // An unfinished step is returned again as the same intent, so the scheduler restarts
            // it, up to MAX_BUILD_RETRIES times; then the build is given up.
            if (!stepComplete) {
                if (++buildRetryCount > MAX_BUILD_RETRIES) {
                    LOGGER.warn("Build of '{}' stalled at step {}", buildTemplateName, buildStepIndex);
                    stopBuild();
                    return null;
                }
                // Retry same step — previous action finished but the step isn't complete
                return activeBuildIntent;
            }

            // Record build outcome for skill learning
            skills.recordOutcome(activeBuildIntent, true, 0.5f);

            // Step completed successfully
            buildStepIndex++;
            activeBuildIntent = null;
            buildRetryCount = 0;
        }

        // The bounds check comes after the increment so that finishing the last step ends the
        // build on the same pass instead of indexing past the list.
        if (buildStepIndex >= buildPlan.size()) {
            LOGGER.info("Build of '{}' completed!", buildTemplateName);
            stopBuild();
            return null;
        }

        return buildPlan.get(buildStepIndex);
    }

    /**
     * Check if a build step is complete.
     * Block steps count as complete once their action finished; movement steps
     * need the bot within 2 blocks of the target on the ground plane.
     */
    private static boolean isBuildStepComplete(ActionIntent intent) {
        if (intent == null || botEntity == null) return true;

        return switch (intent.getType()) {
            case PLACE_BLOCK, BREAK_BLOCK -> true;
            case MOVE_TO_TARGET -> {
                // Movement steps complete when we're close enough
                Vec3 target = intent.getTarget(Vec3.class);
                // A movement step counts as done within 2 blocks of its target on the ground plane,
                // since the executors move the bot horizontally only. A step with no Vec3 target
                // never completes and is given up after its retries.
                Vec3 pos = botEntity.m_20182_();
                yield target != null && Math.hypot(target.f_82479_ - pos.f_82479_, target.f_82481_ - pos.f_82481_) < 2.0;
            }
            default -> true;
        };
    }

    private static void logToMemory(PerceptionSystem.PerceptionResult perception) {
        PerceptionResult.BodyState state = perception.bodyState;

        // Log health changes (danger detection)
        if (lastHealth >= 0 && state.health < lastHealth) {
            memory.logEvent(MemorySystem.MemoryEvent.Type.DANGER.name(),
                    state.position,
                    (lastHealth - state.health) / state.maxHealth,
                    "Health dropped from " + lastHealth + " to " + state.health);

            // Update personality based on danger
            personality.getSelfModel().updateAfterFailure("DAMAGE", (lastHealth - state.health) / state.maxHealth);
        }
        lastHealth = state.health;

        // Log hunger changes (food finding detection): hunger is the food level, so a rise means
        // the bot ate.
        if (state.hunger > lastHunger && lastHunger >= 0) {
            personality.getSelfModel().updateAfterSuccess("EAT", 0.2f);
            memory.logEvent(MemorySystem.MemoryEvent.Type.FOOD_FOUND.name(),
                    state.position,
                    0.5f,
                    "Ate food, hunger now " + state.hunger);
        }
        lastHunger = state.hunger;

        // Log nearby visible entities as dangers
        if (perception.visibleEntities != null) {
            for (LivingEntity e : perception.visibleEntities) {
                // Every visible entity within 10 blocks is logged as a danger with a fixed
                // importance of 0.6 on each tick that it is seen.
                if (e != null && botEntity.m_20270_(e) < 10) {
                    memory.logEvent(MemorySystem.MemoryEvent.Type.DANGER.name(),
                            e.m_20182_(),
                            0.6f,
                            "Nearby hostile: " + e.m_7755_().getString());
                }
            }
        }
    }

    /**
     * Reset tick counter.
     */
    public static void resetTickCounter() {
        tickCounter = 0;
    }
}
