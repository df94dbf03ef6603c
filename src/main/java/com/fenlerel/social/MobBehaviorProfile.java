/*
 * Maps a mob's entity type to a fixed, immutable bundle of descriptive labels, capability flags,
 * base drive weights, movement and range values and a CognitiveTier. forMob is the entry point. It
 * compares the type against a chain of EntityType constants and returns a newly built profile from
 * one of the private factory methods. Each factory passes positional arguments through p() into
 * the record constructor. allows() then answers capability questions by name, combining the trade
 * flag with the tier's own permission. Types with no match get the primitive() profile and a
 * logged warning.
 */
package com.fenlerel.social;

import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.slf4j.Logger;

/**
 * Explicit per-mob social and cognitive policy profiles.
 */
public record MobBehaviorProfile(
        String archetype,
        String habitat,
        String diet,
        String socialStyle,
        String temperament,
        boolean canBuild,
        boolean canFarm,
        boolean canUseTools,
        boolean canOpenDoors,
        boolean canTrade,
        boolean prefersWater,
        boolean avoidsSun,
        boolean packSocial,
        boolean avoidsPlayers,
        boolean harassesPlayers,
        boolean protectsAllies,
        boolean fleesFire,
        float baseCuriosity,
        float baseCaution,
        float baseAggression,
        double exploreSpeed,
        double attackRange,
        CognitiveTier tier) {
    /**
     * Used only for the fallback warning in forMob.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The first match wins, so a type listed in two branches would only ever get the earlier
     * profile. Several types share one factory: f_20501_, f_20458_ and f_20562_ all resolve to
     * zombie(). Every call builds a new record, but records compare by value, so two calls for the
     * same type give equal profiles.
     */
    public static MobBehaviorProfile forMob(Mob mob) {
        // The type is read once and compared by reference against the static EntityType constants
        // below.
        EntityType<?> type = mob.m_6095_();
        if (type == EntityType.f_20499_) return wolf();
        if (type == EntityType.f_147039_) return axolotl();
        if (type == EntityType.f_20492_) return villager();
        if (type == EntityType.f_20501_ || type == EntityType.f_20458_ || type == EntityType.f_20562_) return zombie();
        if (type == EntityType.f_20510_) return pig();
        if (type == EntityType.f_20557_ || type == EntityType.f_20520_ || type == EntityType.f_20555_) return herdGrazer();
        if (type == EntityType.f_20457_ || type == EntityType.f_20560_ || type == EntityType.f_20503_
                || type == EntityType.f_20466_) return herdMount();
        if (type == EntityType.f_20553_ || type == EntityType.f_20505_) return skittishHunter();
        if (type == EntityType.f_20452_) return fox();
        if (type == EntityType.f_20550_) return bee();
        if (type == EntityType.f_20517_) return rabbit();
        if (type == EntityType.f_147035_) return goat();
        if (type == EntityType.f_217012_) return amphibian();
        if (type == EntityType.f_20490_) return turtle();
        if (type == EntityType.f_20559_) return dolphin();
        // These six types share aquaticAnimal(), the only mapped profile whose tier is PRIMITIVE.
        if (type == EntityType.f_20480_ || type == EntityType.f_147034_ || type == EntityType.f_20556_
                || type == EntityType.f_20519_ || type == EntityType.f_20489_ || type == EntityType.f_20516_) return aquaticAnimal();
        if (type == EntityType.f_20524_ || type == EntityType.f_20481_) return skeleton();
        if (type == EntityType.f_20479_ || type == EntityType.f_20554_) return spider();
        if (type == EntityType.f_20558_) return creeper();
        if (type == EntityType.f_20566_) return enderman();
        // These four types share raider(), which sets canUseTools and canOpenDoors but not
        // canTrade.
        if (type == EntityType.f_20513_ || type == EntityType.f_20493_ || type == EntityType.f_20568_ || type == EntityType.f_20495_) return raider();
        if (type == EntityType.f_20460_) return guardian();
        // Logged on every call for an unmapped type, not once per type, with the type itself
        // filling the placeholder.
        LOGGER.warn("SimpleAGI: no behaviour profile for {}; using PRIMITIVE defaults.", type);
        // The fallback has caution .7 and aggression .05, avoids players and flees fire, and has
        // every capability flag false.
        return primitive();
    }

    /**
     * Capability names are matched exactly and case-sensitively, and any other string yields
     * false. A null argument throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public boolean allows(String capability) {
        return switch (capability) {
            case "build" -> canBuild;
            case "farm" -> canFarm;
            case "tools" -> canUseTools;
            case "doors" -> canOpenDoors;
            // Trading needs both the profile flag and the tier's canInitiateTrade. Among the
            // factories here only villager() sets canTrade, so whether a villager can trade also
            // depends on what INTELLIGENT allows.
            case "trade" -> canTrade && tier.canInitiateTrade;
            default -> false;
        };
    }

    /**
     * Argument order follows p(): five labels, then the twelve flags canBuild, canFarm,
     * canUseTools, canOpenDoors, canTrade, prefersWater, avoidsSun, packSocial, avoidsPlayers,
     * harassesPlayers, protectsAllies, fleesFire, then curiosity, caution, aggression, explore
     * speed, attack range and tier.
     */
    private static MobBehaviorProfile primitive() { return p("unknown", "generic", "unknown", "solitary", "passive", false,false,false,false,false,false,false,false,true,false,false,true,.3f,.7f,.05f,.6,4,CognitiveTier.PRIMITIVE); }
    private static MobBehaviorProfile wolf() { return p("pack_hunter", "forest/plains", "meat", "pack", "loyal_predator", false,false,false,false,false,false,false,true,false,false,true,true,.55f,.35f,.65f,1.05,9,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile axolotl() { return p("water_dweller", "water/caves", "aquatic_prey", "small_group", "curious_waterbound", false,false,false,false,false,true,false,true,true,false,true,true,.65f,.55f,.35f,.75,7,CognitiveTier.SOCIAL); }
    /**
     * Read positionally, farm, tools, doors and trade are true and build is false; after them
     * packSocial, avoidsPlayers, protectsAllies and fleesFire are true. The drives are curiosity
     * .35, caution .8 and aggression .05, with speed .65 and range 4.
     */
    private static MobBehaviorProfile villager() { return p("farmer_worker", "village", "crops", "community", "civilian_worker", false,true,true,true,true,false,false,true,true,false,true,true,.35f,.8f,.05f,.65,4,CognitiveTier.INTELLIGENT); }
    /**
     * zombie() and skeleton() are the only profiles with avoidsSun true. The zombie is also
     * packSocial and harassesPlayers, and it does not flee fire.
     */
    private static MobBehaviorProfile zombie() { return p("player_harasser", "darkness/ruins", "hostile", "horde", "relentless", false,false,false,false,false,false,true,true,false,true,false,false,.25f,.25f,.9f,.9,14,CognitiveTier.SIMPLE); }
    private static MobBehaviorProfile pig() { return p("grazer", "plains/farms", "plants", "herd", "timid_grazer", false,false,false,false,false,false,false,true,true,false,false,true,.35f,.65f,.02f,.55,3,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile herdGrazer() { return p("herd_grazer", "plains/farms", "plants", "herd", "timid", false,false,false,false,false,false,false,true,true,false,false,true,.3f,.7f,.03f,.55,3,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile herdMount() { return p("herd_mount", "plains/savanna", "plants", "herd", "flighty_strong", false,false,false,false,false,false,false,true,true,false,false,true,.45f,.55f,.08f,.8,4,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile skittishHunter() { return p("skittish_hunter", "village/forest", "small_prey", "solitary", "cautious_curious", false,false,false,false,false,false,false,false,true,false,false,true,.75f,.8f,.15f,.9,4,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile fox() { return p("opportunist", "taiga/forest", "mixed", "pair_or_solo", "sly_forager", false,false,false,false,false,false,false,false,true,false,false,true,.85f,.65f,.25f,.9,5,CognitiveTier.INTELLIGENT); }
    private static MobBehaviorProfile bee() { return p("hive_defender", "flower_forest", "nectar", "colony", "defensive_worker", false,false,false,false,false,false,false,true,true,false,true,true,.5f,.45f,.4f,.75,6,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile rabbit() { return p("prey_runner", "fields/desert", "plants", "loose_group", "very_timorous", false,false,false,false,false,false,false,true,true,false,false,true,.55f,.9f,.01f,.95,2,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile goat() { return p("mountain_ram", "mountains", "plants", "small_herd", "stubborn", false,false,false,false,false,false,false,true,true,false,true,true,.55f,.45f,.35f,.8,5,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile amphibian() { return p("amphibian", "swamp/water_edge", "small_prey", "loose_group", "water_seeking", false,false,false,false,false,true,false,true,true,false,false,true,.55f,.55f,.12f,.65,4,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile turtle() { return p("coastal_migrator", "beach/ocean", "seagrass", "loose_group", "slow_persistent", false,false,false,false,false,true,false,true,true,false,false,true,.35f,.75f,.03f,.35,3,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile dolphin() { return p("aquatic_scout", "ocean", "fish", "pod", "playful_social", false,false,false,false,false,true,false,true,false,false,true,true,.9f,.35f,.25f,1.2,7,CognitiveTier.SOCIAL); }
    private static MobBehaviorProfile aquaticAnimal() { return p("aquatic_prey", "water", "aquatic", "school", "waterbound_prey", false,false,false,false,false,true,false,true,true,false,false,true,.35f,.75f,.02f,.65,2,CognitiveTier.PRIMITIVE); }
    /**
     * Skeleton shares the longest attack range, 16, with guardian; ranges are plain doubles and
     * are not validated here.
     */
    private static MobBehaviorProfile skeleton() { return p("ranged_harasser", "darkness", "hostile", "loose_hostile", "calculating", false,false,false,false,false,false,true,false,false,true,false,false,.3f,.35f,.75f,.85,16,CognitiveTier.SIMPLE); }
    private static MobBehaviorProfile spider() { return p("ambush_hunter", "darkness/caves", "hostile", "loose_hostile", "ambusher", false,false,false,false,false,false,false,false,false,true,false,false,.45f,.25f,.8f,1.05,10,CognitiveTier.SIMPLE); }
    /**
     * This profile carries the highest base aggression (.95) and the lowest caution (.2) of any
     * profile.
     */
    private static MobBehaviorProfile creeper() { return p("stalker", "darkness", "hostile", "solitary", "silent_pressure", false,false,false,false,false,false,false,false,false,true,false,false,.35f,.2f,.95f,.75,12,CognitiveTier.SIMPLE); }
    private static MobBehaviorProfile enderman() { return p("territorial_wanderer", "end/overworld", "unknown", "solitary", "reactive_territorial", false,false,false,false,false,false,false,false,false,true,false,false,.65f,.25f,.85f,.9,14,CognitiveTier.INTELLIGENT); }
    private static MobBehaviorProfile raider() { return p("organized_raider", "outposts/villages", "hostile", "squad", "tactical_aggressor", false,false,true,true,false,false,false,true,false,true,true,false,.45f,.35f,.85f,.85,14,CognitiveTier.INTELLIGENT); }
    private static MobBehaviorProfile guardian() { return p("protector", "village", "none", "community_guardian", "defensive_guard", false,false,false,false,false,false,false,true,false,false,true,false,.25f,.35f,.7f,.65,16,CognitiveTier.INTELLIGENT); }
    private static MobBehaviorProfile wanderer() { return p("wanderer", "generic", "unknown", "loose", "cautious_wanderer", false,false,false,false,false,false,false,false,true,false,false,true,.45f,.55f,.1f,.7,5,CognitiveTier.SIMPLE); }

    /**
     * Positional builder that forwards its 23 arguments straight to the canonical constructor.
     * Because the twelve booleans sit side by side, a swapped pair still compiles and silently
     * changes which flag is set, so edit factory lines against this parameter order.
     */
    private static MobBehaviorProfile p(String archetype, String habitat, String diet, String socialStyle, String temperament,
            boolean canBuild, boolean canFarm, boolean canUseTools, boolean canOpenDoors, boolean canTrade,
            boolean prefersWater, boolean avoidsSun, boolean packSocial, boolean avoidsPlayers, boolean harassesPlayers,
            boolean protectsAllies, boolean fleesFire, float baseCuriosity, float baseCaution, float baseAggression,
            double exploreSpeed, double attackRange, CognitiveTier tier) {
        return new MobBehaviorProfile(archetype, habitat, diet, socialStyle, temperament, canBuild, canFarm, canUseTools,
                canOpenDoors, canTrade, prefersWater, avoidsSun, packSocial, avoidsPlayers, harassesPlayers, protectsAllies,
                fleesFire, baseCuriosity, baseCaution, baseAggression, exploreSpeed, attackRange, tier);
    }
}
