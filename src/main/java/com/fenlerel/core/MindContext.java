/*
 * Holds one immutable snapshot of bot state for a single think-tick: perception, body, emotions,
 * hormones, traits, group, revenge, time of day, cave, social signals, homing, zone memory,
 * cognitive state and language cues. Every field is public and final. Instances come only from
 * Builder.build(), which passes the builder to the private constructor; that constructor copies
 * each value once, and readers then share the snapshot without further checks. Most float setters
 * clamp into 0..1 before storing, so ranges are fixed at build time. Unset fields keep the Builder
 * defaults, and a missing group becomes GroupCapabilityModel.ALONE instead of null.
 */
package com.fenlerel.core;

import com.fenlerel.social.CognitiveTier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * FENLEREL Mind Context — the single snapshot of ALL subsystem state,
 * hormone levels, personality traits, world signals, and cognitive state
 * for one think-tick.
 *
 * Every field has a neutral default so callers can construct a partial
 * context and not crash on omitted fields.
 *
 * Usage:
 *   MindContext ctx = MindContext.builder()
 *       .healthRatio(0.4f)
 *       .fear(0.7f)
 *       .cortisol(0.6f)
 *       .build();
 */
public final class MindContext {

    // ── Perception ───────────────────────────────────────────────
    public final LivingEntity nearestThreat;
    /**
     * Squared distance, so compare it against a squared radius. When no threat is supplied it
     * stays at Double.MAX_VALUE, and any "closer than r²" test fails. It is set independently of
     * nearestThreat, and the two are never checked against each other.
     */
    public final double       threatDistanceSq;
    /**
     * May be null. The builder default is null, and nothing here replaces it.
     */
    public final Vec3         nearestFood;

    // ── Body ─────────────────────────────────────────────────────
    public final float healthRatio;
    /**
     * Clamped to 0..1 and defaults to 0, so an omitted value reads as not hungry.
     */
    public final float hungerRatio;

    // ── Emotional math state ─────────────────────────────────────
    public final float fear;
    /**
     * Defaults to the midpoint, 0.5, rather than 0, so an omitted confidence is neutral instead of
     * absent.
     */
    public final float confidence;
    public final float grief;
    public final float loneliness;
    /**
     * The only emotion allowed below zero. Its setter clamps to -1..1, so negative values are real
     * data, not errors. The default is 0.5.
     */
    public final float comfort;
    /**
     * Defaults to 0.5 and is clamped to 0..1 like the other emotions.
     */
    public final float peacefulness;

    // ── Hormones ─────────────────────────────────────────────────
    public final float adrenaline;   // fast threat response
    /**
     * Clamped to 0..1 by its setter, like every hormone field in this block. Omitted hormones read
     * as 0, except dopamine and serotonin, which default to 0.5.
     */
    public final float cortisol;     // chronic stress / threat context
    public final float dopamine;     // reward / satisfaction
    public final float serotonin;    // contentment / wellbeing
    public final float oxytocin;     // social bonding
    public final float hormoneAggression; // composite aggression signal

    // ── Personality traits ───────────────────────────────────────
    public final float aggressionTrait;  // base aggression personality
    public final float curiosityTrait;   // curiosity tendency
    public final float riskTolerance;    // willingness to take risks
    public final float sociability;      // social bond strength
    /**
     * Unlike the other traits, which default to 0.30 or 0.50, this one defaults to 0.
     */
    public final float boredom;          // accumulated boredom (0..1)

    // ── Social / group ───────────────────────────────────────────
    public final GroupCapabilityModel group;

    // ── Revenge ──────────────────────────────────────────────────
    public final float revengeMotive;           // 0..1 intensity
    /**
     * It may be set without revengeMotive, or the reverse; the builder does not link the two.
     */
    public final LivingEntity revengeTargetEntity; // may be null

    // ── Environment ──────────────────────────────────────────────
    public final float locationDangerScore;     // higher = more dangerous

    // ── Time of Day ──────────────────────────────────────────────
    public final boolean isNight;
    /**
     * The day-phase booleans are stored exactly as given. Nothing makes them agree with each other
     * or with dayTime.
     */
    public final boolean isSunset;
    public final boolean isSunrise;
    public final long    dayTime;        // raw day-time tick
    /**
     * The setter floors this value at 0, so a negative input, for example -300, is stored as 0.
     * ticksToDay gets the same floor. dayTime itself is stored unchanged.
     */
    public final long    ticksToNight;   // ticks until night starts
    public final long    ticksToDay;     // ticks until sunrise

    // ── Cave / Darkness ──────────────────────────────────────────
    public final boolean isInCave;
    /**
     * Defaults to 1.0, so a context built without a light level reads as full daylight even when
     * isInCave is true.
     */
    public final float   lightLevel;   // 0=pitch black .. 1=full daylight

    // ── High-level danger summary ─────────────────────────────────
    public final boolean knownThreatNearby;

    // ── Food search intelligence ─────────────────────────────────
    public final float   semanticFoodScore;     // 0..1 food signal

    // ── Social signals ───────────────────────────────────────────
    // Incoming signal wave for each channel (0..1)
    public final float signalDanger;
    /**
     * Like signalDanger, each channel is clamped to 0..1 and defaults to 0, meaning no incoming
     * signal.
     */
    public final float signalFood;
    public final float signalAttack;
    public final float signalHelp;
    public final float signalSafe;
    public final float signalRetreat;

    // ── Homing ───────────────────────────────────────────────────
    // Homing component strength and home position (may be null)
    public final float   homesickness;
    /**
     * May be null even when homesickness is above 0. Check it before using it as a target.
     */
    public final Vec3    homePosition;

    // ── World memory ─────────────────────────────────────────────
    public final float zoneDanger;
    public final float zoneFood;
    public final float zoneFamiliarity;
    /**
     * Both memory positions default to null. zoneDanger, zoneFood and zoneFamiliarity default to 0
     * and are clamped to 0..1.
     */
    public final Vec3  memorySafeZone;
    public final Vec3  memoryFoodZone;

    // ── Cognitive state ──────────────────────────────────────────
    public final float  cognitiveLoad;
    public final float  uncertaintyLevel;
    /**
     * Defaults to null, and unlike group the constructor gives it no fallback. Readers must handle
     * a null value.
     */
    public final CognitiveTier cognitiveTier;

    // ── Semantic language danger/food/safe/contact ────────────────
    public final float langDanger;     // 0..1
    public final float langFood;       // 0..1
    public final float langSafe;       // 0..1
    public final float langAttack;     // 0..1
    public final float langRetreat;    // 0..1
    /**
     * The language-cue fields all default to 0 and are clamped to 0..1.
     */
    public final float langContact;    // 0..1

    /**
     * Private, so construction goes only through Builder.build(). It copies every builder field as
     * it is at build time, so later builder changes do not affect this instance. Entity and Vec3
     * values are stored as the same references the builder holds.
     */
    private MindContext(Builder b) {
        this.nearestThreat       = b.nearestThreat;
        this.threatDistanceSq    = b.threatDistanceSq;
        this.nearestFood         = b.nearestFood;
        this.healthRatio         = b.healthRatio;
        this.hungerRatio         = b.hungerRatio;
        this.fear                = b.fear;
        this.confidence          = b.confidence;
        this.grief               = b.grief;
        this.loneliness          = b.loneliness;
        this.comfort             = b.comfort;
        this.peacefulness        = b.peacefulness;
        this.adrenaline          = b.adrenaline;
        this.cortisol            = b.cortisol;
        this.dopamine            = b.dopamine;
        this.serotonin           = b.serotonin;
        this.oxytocin            = b.oxytocin;
        this.hormoneAggression   = b.hormoneAggression;
        this.aggressionTrait     = b.aggressionTrait;
        this.curiosityTrait      = b.curiosityTrait;
        this.riskTolerance       = b.riskTolerance;
        this.sociability         = b.sociability;
        this.boredom             = b.boredom;
        // The ALONE fallback has allyCount 0 and state ALONE. A bot built without group data
        // therefore reads as vulnerable, not as an empty or null group.
        this.group               = b.group != null ? b.group : GroupCapabilityModel.ALONE;
        this.revengeMotive       = b.revengeMotive;
        this.revengeTargetEntity = b.revengeTargetEntity;
        this.locationDangerScore   = b.locationDangerScore;
        this.isNight               = b.isNight;
        this.isSunset              = b.isSunset;
        this.isSunrise             = b.isSunrise;
        this.dayTime               = b.dayTime;
        this.ticksToNight          = b.ticksToNight;
        this.ticksToDay            = b.ticksToDay;
        this.isInCave              = b.isInCave;
        this.lightLevel            = b.lightLevel;
        this.knownThreatNearby     = b.knownThreatNearby;
        this.semanticFoodScore     = b.semanticFoodScore;
        this.signalDanger          = b.signalDanger;
        this.signalFood            = b.signalFood;
        this.signalAttack          = b.signalAttack;
        this.signalHelp            = b.signalHelp;
        this.signalSafe            = b.signalSafe;
        this.signalRetreat         = b.signalRetreat;
        this.homesickness          = b.homesickness;
        this.homePosition          = b.homePosition;
        this.zoneDanger            = b.zoneDanger;
        this.zoneFood              = b.zoneFood;
        this.zoneFamiliarity       = b.zoneFamiliarity;
        this.memorySafeZone        = b.memorySafeZone;
        this.memoryFoodZone        = b.memoryFoodZone;
        this.cognitiveLoad         = b.cognitiveLoad;
        this.uncertaintyLevel      = b.uncertaintyLevel;
        this.langDanger            = b.langDanger;
        this.langFood              = b.langFood;
        this.langSafe              = b.langSafe;
        this.langAttack            = b.langAttack;
        this.langRetreat           = b.langRetreat;
        this.langContact           = b.langContact;
        this.cognitiveTier         = b.cognitiveTier;
    }

    /**
     * Each call returns a fresh builder holding every default listed in Builder.
     */
    public static Builder builder() { return new Builder(); }

    /** Fluent builder — all fields have defaults so partial builds work. */
    public static final class Builder {
        LivingEntity nearestThreat       = null;
        /**
         * Set to MAX_VALUE instead of 0, so a missing threat never looks like one standing at
         * distance 0.
         */
        double       threatDistanceSq    = Double.MAX_VALUE;
        Vec3         nearestFood         = null;
        /**
         * Defaults to full health, so a partial context is never treated as badly hurt.
         */
        float        healthRatio         = 1.0f;
        float        hungerRatio         = 0.0f;
        float        fear                = 0.0f;
        float        confidence          = 0.5f;
        float        grief               = 0.0f;
        float        loneliness          = 0.0f;
        float        comfort             = 0.5f;
        float        peacefulness        = 0.5f;
        float        adrenaline          = 0.0f;
        float        cortisol            = 0.0f;
        float        dopamine            = 0.5f;
        float        serotonin           = 0.5f;
        float        oxytocin            = 0.0f;
        float        hormoneAggression   = 0.0f;
        float        aggressionTrait     = 0.30f;
        float        curiosityTrait      = 0.50f;
        float        riskTolerance       = 0.50f;
        float        sociability         = 0.30f;
        float        boredom             = 0.0f;
        /**
         * Kept null here. The ALONE fallback is applied in the MindContext constructor, not in the
         * builder.
         */
        GroupCapabilityModel group       = null;
        float        revengeMotive       = 0.0f;
        LivingEntity revengeTargetEntity = null;
        float        locationDangerScore  = 0.0f;
        boolean      isNight              = false;
        boolean      isSunset             = false;
        boolean      isSunrise            = false;
        long         dayTime              = 0L;
        long         ticksToNight         = 0L;
        long         ticksToDay           = 0L;
        boolean      isInCave             = false;
        float        lightLevel           = 1.0f;
        boolean      knownThreatNearby    = false;
        float        semanticFoodScore    = 0.0f;
        float        signalDanger         = 0.0f;
        float        signalFood           = 0.0f;
        float        signalAttack         = 0.0f;
        float        signalHelp           = 0.0f;
        float        signalSafe           = 0.0f;
        float        signalRetreat        = 0.0f;
        float        homesickness         = 0.0f;
        Vec3         homePosition         = null;
        float        zoneDanger           = 0.0f;
        float        zoneFood             = 0.0f;
        float        zoneFamiliarity      = 0.0f;
        Vec3         memorySafeZone       = null;
        Vec3         memoryFoodZone       = null;
        float        cognitiveLoad        = 0.0f;
        float        uncertaintyLevel     = 0.0f;
        float        langDanger           = 0.0f;
        float        langFood             = 0.0f;
        float        langSafe             = 0.0f;
        float        langAttack           = 0.0f;
        float        langRetreat          = 0.0f;
        float        langContact          = 0.0f;
        /**
         * Unlike group, no fallback is applied to this value when the context is built.
         */
        CognitiveTier cognitiveTier       = null;

        /**
         * Entity, Vec3 and tier setters store the value without checks, and null is accepted.
         */
        public Builder nearestThreat(LivingEntity v)        { nearestThreat  = v; return this; }
        public Builder threatDistanceSq(double v)           { threatDistanceSq = v; return this; }
        public Builder nearestFood(Vec3 v)                  { nearestFood = v; return this; }
        /**
         * Runs the value through clamp, as most float setters do. For example, healthRatio(1.4f)
         * stores 1.0.
         */
        public Builder healthRatio(float v)                 { healthRatio = clamp(v); return this; }
        public Builder hungerRatio(float v)                 { hungerRatio = clamp(v); return this; }
        public Builder fear(float v)                        { fear = clamp(v); return this; }
        public Builder confidence(float v)                  { confidence = clamp(v); return this; }
        public Builder grief(float v)                       { grief = clamp(v); return this; }
        public Builder loneliness(float v)                  { loneliness = clamp(v); return this; }
        /**
         * Uses its own bounds instead of clamp. comfort(-1.5f) stores -1.0, and comfort(-0.3f)
         * keeps -0.3.
         */
        public Builder comfort(float v)                     { comfort = Math.max(-1f, Math.min(1f, v)); return this; }
        public Builder peacefulness(float v)                { peacefulness = clamp(v); return this; }
        public Builder adrenaline(float v)                  { adrenaline = clamp(v); return this; }
        public Builder cortisol(float v)                    { cortisol = clamp(v); return this; }
        public Builder dopamine(float v)                    { dopamine = clamp(v); return this; }
        public Builder serotonin(float v)                   { serotonin = clamp(v); return this; }
        public Builder oxytocin(float v)                    { oxytocin = clamp(v); return this; }
        public Builder hormoneAggression(float v)           { hormoneAggression = clamp(v); return this; }
        public Builder aggressionTrait(float v)             { aggressionTrait = clamp(v); return this; }
        public Builder curiosityTrait(float v)              { curiosityTrait = clamp(v); return this; }
        public Builder riskTolerance(float v)               { riskTolerance = clamp(v); return this; }
        public Builder sociability(float v)                 { sociability = clamp(v); return this; }
        public Builder boredom(float v)                     { boredom = clamp(v); return this; }
        public Builder group(GroupCapabilityModel v)        { group = v; return this; }
        public Builder revengeMotive(float v)               { revengeMotive = clamp(v); return this; }
        public Builder revengeTargetEntity(LivingEntity v)  { revengeTargetEntity = v; return this; }
        /**
         * Stored as given, with no clamp.
         */
        public Builder locationDangerScore(float v)         { locationDangerScore = v; return this; }
        public Builder isNight(boolean v)                   { isNight = v; return this; }
        public Builder isSunset(boolean v)                  { isSunset = v; return this; }
        public Builder isSunrise(boolean v)                 { isSunrise = v; return this; }
        public Builder dayTime(long v)                      { dayTime = v; return this; }
        /**
         * Math.max(0L, v) keeps the tick countdown non-negative; an input of -20 becomes 0.
         */
        public Builder ticksToNight(long v)                 { ticksToNight = Math.max(0L, v); return this; }
        public Builder ticksToDay(long v)                   { ticksToDay = Math.max(0L, v); return this; }
        public Builder isInCave(boolean v)                  { isInCave = v; return this; }
        public Builder lightLevel(float v)                  { lightLevel = clamp(v); return this; }
        public Builder knownThreatNearby(boolean v)         { knownThreatNearby = v; return this; }
        public Builder semanticFoodScore(float v)           { semanticFoodScore = clamp(v); return this; }
        public Builder signalDanger(float v)                { signalDanger = clamp(v); return this; }
        public Builder signalFood(float v)                  { signalFood = clamp(v); return this; }
        public Builder signalAttack(float v)                { signalAttack = clamp(v); return this; }
        public Builder signalHelp(float v)                  { signalHelp = clamp(v); return this; }
        public Builder signalSafe(float v)                  { signalSafe = clamp(v); return this; }
        public Builder signalRetreat(float v)               { signalRetreat = clamp(v); return this; }
        public Builder homesickness(float v)                { homesickness = clamp(v); return this; }
        public Builder homePosition(Vec3 v)                 { homePosition = v; return this; }
        public Builder zoneDanger(float v)                  { zoneDanger = clamp(v); return this; }
        public Builder zoneFood(float v)                    { zoneFood = clamp(v); return this; }
        public Builder zoneFamiliarity(float v)             { zoneFamiliarity = clamp(v); return this; }
        public Builder memorySafeZone(Vec3 v)               { memorySafeZone = v; return this; }
        public Builder memoryFoodZone(Vec3 v)               { memoryFoodZone = v; return this; }
        public Builder cognitiveLoad(float v)               { cognitiveLoad = clamp(v); return this; }
        public Builder uncertaintyLevel(float v)            { uncertaintyLevel = clamp(v); return this; }
        public Builder langDanger(float v)                  { langDanger = clamp(v); return this; }
        public Builder langFood(float v)                    { langFood = clamp(v); return this; }
        public Builder langSafe(float v)                    { langSafe = clamp(v); return this; }
        public Builder langAttack(float v)                  { langAttack = clamp(v); return this; }
        public Builder langRetreat(float v)                 { langRetreat = clamp(v); return this; }
        public Builder langContact(float v)                 { langContact = clamp(v); return this; }
        public Builder cognitiveTier(CognitiveTier v)       { cognitiveTier = v; return this; }

        /**
         * May be called at any point. Fields never set keep their defaults, and only group is
         * changed by the constructor.
         */
        public MindContext build() { return new MindContext(this); }

        /**
         * Pins values to 0..1. For example, -0.2 becomes 0, 0.7 stays 0.7, and 3 becomes 1.
         */
        private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
    }
}
