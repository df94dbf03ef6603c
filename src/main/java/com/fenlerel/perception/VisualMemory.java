/*
 * Keeps a list of remembered sightings, each with a fixed importance and the tick it was last
 * seen. remember and rememberBlock either refresh a matching entry's position and tick or add a
 * new one. decay drops entries whose importance minus elapsed ticks / 1200 has reached zero, and
 * recallNearby filters by distance. Importance never changes after creation, so decay recomputes
 * the loss from lastSeenTick on each call instead of accumulating it.
 */
package com.fenlerel.perception;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * 视觉记忆管理器
 *
 * 职责：
 * - 记住曾经看到过的目标位置
 * - 实现遗忘机制：目标移出视野后逐渐消失
 * - 为决策层提供目标持久化支持
 */
public class VisualMemory {

    // 遗忘速率：每 tick 重要性衰减
    // 目标从 1.0 到 0.0 需要 60 秒
    private static final long TICKS_TO_DECAY = 1200;  // 60秒 = 1200 tick (20 tick/秒 * 60秒)
    /**
     * At 1/1200 per tick, an entry with importance 0.3 is dropped once 360 ticks have passed since
     * it was last seen, and one at 1.0 after 1200.
     */
    private static final float DECAY_PER_TICK = 1.0f / TICKS_TO_DECAY;

    /**
     * 记忆条目
     */
    public static class MemoryEntry {
        public final String type;              // entity类型或block类型
        public Vec3 pos;                       // 位置（可更新）
        public final float importance;         // 重要性 0-1
        public long lastSeenTick;             // 上次能看到的tick
        public final Object reference;         // 实体引用或方块位置

        public MemoryEntry(String type, Vec3 pos, float importance, long lastSeenTick, Object reference) {
            this.type = type;
            this.pos = pos;
            this.importance = importance;
            this.lastSeenTick = lastSeenTick;
            this.reference = reference;
        }
    }

    // 记忆存储
    private final List<MemoryEntry> memories = new ArrayList<>();

    /**
     * 记住一个实体
     */
    public void remember(Entity entity, float importance, long tick) {
        // Entities for which m_213877_() is true are ignored, so they are neither added nor
        // refreshed.
        if (entity == null || entity.m_213877_()) return;

        Vec3 pos = entity.m_20182_();
        String type = entity.m_6095_().m_20675_();

        // 查找是否已有该实体的记忆
        for (MemoryEntry m : memories) {
            // Matching is by reference identity, so one entity never gets two entries.
            if (m.reference == entity) {
                // The importance argument is ignored for an existing entry; only position and tick
                // move forward.
                m.pos = pos;
                m.lastSeenTick = tick;
                return;
            }
        }

        // 新记忆
        memories.add(new MemoryEntry(type, pos, importance, tick, entity));
    }

    /**
     * 记住一个方块位置
     */
    public void rememberBlock(String type, Vec3 pos, float importance, long tick, Object reference) {
        // 查找是否已有该方块的记忆
        for (MemoryEntry m : memories) {
            // Blocks match by equals rather than identity, so two equal position objects share one
            // entry.
            if (Objects.equals(m.reference, reference)) {
                m.pos = pos;
                m.lastSeenTick = tick;
                return;
            }
        }

        memories.add(new MemoryEntry(type, pos, importance, tick, reference));
    }

    /**
     * 回忆附近的记忆
     *
     * @param pos 位置
     * @param radius 搜索半径
     * @return 附近的记忆列表
     */
    public List<MemoryEntry> recallNearby(Vec3 pos, double radius) {
        List<MemoryEntry> nearby = new ArrayList<>();
        // Squared distances are compared, so radius 4 keeps entries whose squared distance is at
        // most 16. The returned list is new but holds the live entries, whose pos and lastSeenTick
        // later calls can change.
        double radiusSq = radius * radius;

        for (MemoryEntry m : memories) {
            if (m.pos.m_82557_(pos) <= radiusSq) {
                nearby.add(m);
            }
        }

        return nearby;
    }

    /**
     * 衰减记忆
     * 重要性按时间线性衰减，归零则删除
     */
    public void decay(long currentTick) {
        Iterator<MemoryEntry> it = memories.iterator();

        while (it.hasNext()) {
            // Example: importance 0.8 last seen at tick 100 with currentTick 1100 gives a decay of
            // about 0.83, so the entry is removed. An entry with importance 0 goes on the first
            // call, and one whose lastSeenTick is ahead of currentTick gets a negative decay and
            // stays.
            MemoryEntry m = it.next();

            // 计算经过的 tick 数
            long ticksElapsed = currentTick - m.lastSeenTick;

            // 计算当前衰减值
            float decay = ticksElapsed * DECAY_PER_TICK;

            // 如果重要性衰减到 0 以下，删除记忆
            if (m.importance - decay <= 0) {
                it.remove();
            }
        }
    }

    /**
     * 获取所有记忆
     */
    public List<MemoryEntry> getAll() {
        // The copy protects the list's order and size, but the entries inside are the same objects
        // that remember updates.
        return new ArrayList<>(memories);
    }

    /**
     * 清空所有记忆
     */
    public void clear() {
        memories.clear();
    }
}
