// Stand-in for the game's Entity (not the real Minecraft code): identity, position and box, facing, and a
// tick that applies the delta movement to the position and then clears it. No physics beyond that.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public int f_19797_;
    public boolean f_19864_;

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private final RandomSource random = RandomSource.create();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean removed;
    private final float width;
    private final float height;

    protected Entity(EntityType<?> type, Level level, float width, float height) {
        this.type = type;
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public void m_8119_() {
        f_19797_++;
        position = position.m_82549_(deltaMovement);
        deltaMovement = Vec3.f_82478_;
    }

    public Level m_9236_() { return level; }
    public EntityType<?> m_6095_() { return type; }
    public UUID m_20148_() { return uuid; }
    public int m_19879_() { return id; }
    public RandomSource m_217043_() { return random; }
    /**
     * Gives the type's plain name as literal text, whereas the game's entity name is translatable
     * text or a custom name.
     */
    public Component m_7755_() { return Component.literal(type.getName()); }

    public void m_146870_() { removed = true; }
    public boolean m_213877_() { return removed; }
    public boolean m_6084_() { return !removed; }
    public boolean m_6060_() { return false; }

    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public BlockPos m_20183_() { return BlockPos.containing(position.f_82479_, position.f_82480_, position.f_82481_); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 delta) { deltaMovement = delta; }

    public AABB m_20191_() {
        double w = width / 2.0;
        return new AABB(position.f_82479_ - w, position.f_82480_, position.f_82481_ - w,
                position.f_82479_ + w, position.f_82480_ + height, position.f_82481_ + w);
    }

    public float m_20192_() { return type.getEyeHeight(); }
    public double m_20188_() { return position.f_82480_ + m_20192_(); }
    public Vec3 m_146892_() { return position.m_82520_(0, m_20192_(), 0); }
    /**
     * partialTick is ignored here, whereas the game interpolates between the last and current
     * tick's positions.
     */
    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    public float m_146908_() { return yRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }

    /** The unit vector the entity faces: yaw 0 faces +z, positive pitch looks down. */
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * partialTick is ignored here too, whereas the game interpolates the rotation.
     */
    public Vec3 m_20252_(float partialTick) { return m_20154_(); }
    public Direction m_6350_() { return Direction.fromYRot(yRot); }

    public boolean m_20069_() {
        FluidState fluid = level.m_6425_(m_20183_());
        return fluid.m_205070_(FluidTags.f_13131_);
    }

    /** Standing on a block. */
    public boolean m_20096_() {
        // Probes the level at the block 0.01 below the feet, whereas the game reads a flag that
        // movement collisions set.
        return !level.m_46859_(BlockPos.containing(position.f_82479_, position.f_82480_ - 0.01, position.f_82481_));
    }

    public double m_20238_(Vec3 p) { return position.m_82557_(p); }
    public double m_20275_(double x, double y, double z) { return position.m_82557_(new Vec3(x, y, z)); }
    public double m_20280_(Entity e) { return m_20238_(e.position); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
}
