// Stand-in for the game's EntityType (not the real Minecraft code): the mob types the mod names, the player
// and dropped items. A type of hostile mob creates an Enemy.
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> f_20499_ = mob("wolf");
    public static final EntityType<Mob> f_147039_ = mob("axolotl");
    public static final EntityType<Mob> f_20492_ = mob("villager");
    public static final EntityType<Mob> f_20501_ = hostile("zombie");
    public static final EntityType<Mob> f_20458_ = hostile("husk");
    public static final EntityType<Mob> f_20562_ = hostile("drowned");
    public static final EntityType<Mob> f_20510_ = mob("pig");
    public static final EntityType<Mob> f_20557_ = mob("cow");
    public static final EntityType<Mob> f_20520_ = mob("sheep");
    public static final EntityType<Mob> f_20555_ = mob("chicken");
    public static final EntityType<Mob> f_20457_ = mob("horse");
    public static final EntityType<Mob> f_20560_ = mob("donkey");
    public static final EntityType<Mob> f_20503_ = mob("mule");
    public static final EntityType<Mob> f_20466_ = mob("llama");
    public static final EntityType<Mob> f_20553_ = mob("cat");
    public static final EntityType<Mob> f_20505_ = mob("ocelot");
    public static final EntityType<Mob> f_20452_ = mob("fox");
    public static final EntityType<Mob> f_20550_ = mob("bee");
    public static final EntityType<Mob> f_20517_ = mob("rabbit");
    public static final EntityType<Mob> f_147035_ = mob("goat");
    public static final EntityType<Mob> f_217012_ = mob("frog");
    public static final EntityType<Mob> f_20490_ = mob("turtle");
    public static final EntityType<Mob> f_20559_ = mob("dolphin");
    public static final EntityType<Mob> f_20480_ = mob("squid");
    public static final EntityType<Mob> f_147034_ = mob("glow_squid");
    public static final EntityType<Mob> f_20556_ = mob("cod");
    public static final EntityType<Mob> f_20519_ = mob("salmon");
    public static final EntityType<Mob> f_20489_ = mob("pufferfish");
    public static final EntityType<Mob> f_20516_ = mob("tropical_fish");
    public static final EntityType<Mob> f_20524_ = hostile("skeleton");
    public static final EntityType<Mob> f_20481_ = hostile("stray");
    public static final EntityType<Mob> f_20479_ = hostile("spider");
    public static final EntityType<Mob> f_20554_ = hostile("cave_spider");
    public static final EntityType<Mob> f_20558_ = hostile("creeper");
    /**
     * Enderman is made with mob, so create gives a PathfinderMob, whereas in the game it is a
     * Monster.
     */
    public static final EntityType<Mob> f_20566_ = mob("enderman");
    public static final EntityType<Mob> f_20513_ = hostile("pillager");
    public static final EntityType<Mob> f_20493_ = hostile("vindicator");
    public static final EntityType<Mob> f_20568_ = hostile("evoker");
    public static final EntityType<Mob> f_20495_ = hostile("ravager");
    public static final EntityType<Mob> f_20460_ = mob("iron_golem");
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", false, 1.62f);
    public static final EntityType<Entity> ITEM = new EntityType<>("item", false, 0.2f);

    private final String name;
    private final boolean hostile;
    private final float eyeHeight;

    private EntityType(String name, boolean hostile, float eyeHeight) {
        this.name = name;
        this.hostile = hostile;
        this.eyeHeight = eyeHeight;
    }

    /**
     * Every mob gets eye height 1.0 here, whereas the game derives it from each entity's size and
     * pose.
     */
    private static EntityType<Mob> mob(String name) { return new EntityType<>(name, false, 1.0f); }
    private static EntityType<Mob> hostile(String name) { return new EntityType<>(name, true, 1.0f); }

    /** Host side: a new mob of this type, not yet added to the level. */
    public Mob create(Level level) {
        // Gives a generic Monster or PathfinderMob, not the game's own class for the type, such as
        // its wolf class.
        return hostile ? new Monster(this, level) : new PathfinderMob(this, level);
    }

    public float getEyeHeight() { return eyeHeight; }
    public String getName() { return name; }

    public String m_20675_() { return "entity.minecraft." + name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
