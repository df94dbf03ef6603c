// Stand-in for the game's Level (not the real Minecraft code): a block map (air by default), water cells,
// the entities in it, game and day time, open-sky light, no weather, one biome, and a ray clip through
// the block map. No chunks: everywhere is loaded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    private static final int MAX_BUILD_HEIGHT = 320;
    private static final ResourceKey<Level> OVERWORLD = new ResourceKey<>("minecraft:overworld");

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<BlockPos> water = new HashSet<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Biome biome = new Biome(0.8f);
    private long gameTime;
    private long dayTime;

    // ── Host-side helpers ─────────────────────────────────────────────────────

    public void setBlock(BlockPos pos, Block block) {
        if (block == Blocks.AIR) blocks.remove(pos); else blocks.put(pos, block.m_49966_());
    }

    public void addWater(BlockPos pos) { water.add(pos); }

    public void setDayTime(long time) { dayTime = time; }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public Map<BlockPos, BlockState> getBlocks() { return Collections.unmodifiableMap(blocks); }

    /** Advances time by one tick and ticks every entity; removed ones are dropped afterwards. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.values().removeIf(Entity::m_213877_);
    }

    protected Entity entityByUuid(UUID id) {
        Entity e = entities.get(id);
        return e != null && !e.m_213877_() ? e : null;
    }

    // ── Members the mod calls ─────────────────────────────────────────────────

    /** Adds an entity and posts the join event; refused (false) while one with the same UUID is in the level. */
    public boolean m_7967_(Entity entity) {
        if (entityByUuid(entity.m_20148_()) != null) return false;
        entities.put(entity.m_20148_(), entity);
        // The entity is stored before the event is posted, and the event cannot be cancelled. In
        // Forge, a cancelled join event keeps the entity out.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.m_49966_());
    }

    public FluidState m_6425_(BlockPos pos) {
        return new FluidState(water.contains(pos));
    }

    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /** Turns the block to air; true when there was one. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        // The drop flag and the breaker are ignored, so nothing drops.
        return blocks.remove(pos) != null;
    }

    public boolean m_46749_(BlockPos pos) { return true; }

    /** True when no block stands anywhere above the position. */
    public boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_() + 1; y < MAX_BUILD_HEIGHT; y++) {
            if (blocks.containsKey(new BlockPos(pos.m_123341_(), y, pos.m_123343_()))) return false;
        }
        return true;
    }

    /** Sky light 15 under open sky, else 0; no block light sources. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && m_45527_(pos) ? 15 : 0;
    }

    public Holder<Biome> m_204166_(BlockPos pos) { return () -> biome; }

    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public boolean m_46461_() { return dayTime % 24000L < 13000L; }
    public boolean m_46470_() { return false; }
    public float m_46722_(float partialTick) { return 0f; }
    public boolean m_46758_(BlockPos pos) { return false; }
    public ResourceKey<Level> m_46472_() { return OVERWORLD; }

    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6443_(Entity.class, box, e -> e != except);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** Walks the ray in small steps and stops at the first cell that holds a block. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        Vec3 ray = to.m_82546_(from);
        double length = Math.sqrt(ray.m_82556_());
        // Samples every 0.05 blocks, so a ray that only grazes a cell's corner can skip it, and
        // the hit point may lie inside the block. The game visits every cell the ray crosses.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = BlockPos.containing(from.f_82479_, from.f_82480_, from.f_82481_);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(ray.m_82490_((double) i / steps));
            BlockPos cell = BlockPos.containing(p.f_82479_, p.f_82480_, p.f_82481_);
            if (!m_46859_(cell)) {
                return new BlockHitResult(p, enteredFace(last, cell), cell, false);
            }
            last = cell;
        }
        return BlockHitResult.miss(to, BlockPos.containing(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static Direction enteredFace(BlockPos from, BlockPos cell) {
        int dx = from.m_123341_() - cell.m_123341_();
        int dy = from.m_123342_() - cell.m_123342_();
        int dz = from.m_123343_() - cell.m_123343_();
        if (dy != 0) return dy > 0 ? Direction.UP : Direction.DOWN;
        if (dx != 0) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
