/*
 * Holds at most four focus entries, kept in descending urgency order, so index 0 is the most
 * urgent after any addFocus call. addFocus is the only way entries enter. It appends while a slot
 * is free; otherwise it overwrites the least urgent entry, and only when the newcomer is strictly
 * more urgent, then re-sorts. getTop and getAll hand out new lists, and clear empties the slots.
 */
package com.fenlerel.perception;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * 注意力焦点管理器
 *
 * 职责：
 * - 从感知结果中选择少量注意力槽（最多 MAX_SLOTS 个）
 * - 根据重要性动态管理注意力焦点
 * - 模拟动物的有限注意力
 */
public class AttentionFocus {

    // 注意力槽上限
    public static final int MAX_SLOTS = 4;

    /**
     * 注意力焦点类型
     */
    public enum FocusType {
        THREAT,      // 威胁（敌对生物、危险）
        FOOD,        // 食物
        MOVEMENT,    // 移动的实体
        OBJECT,      // 有趣物体
        SOUND        // 声音来源
    }

    /**
     * 单个焦点条目
     */
    public static class FocusEntry {
        public final FocusType type;
        public final Vec3 pos;
        public final float urgency;
        public final Object target;  // Entity / BlockPos / ItemEntity
        public final long tick;

        public FocusEntry(FocusType type, Vec3 pos, float urgency, Object target, long tick) {
            this.type = type;
            this.pos = pos;
            this.urgency = urgency;
            this.target = target;
            this.tick = tick;
        }
    }

    // 注意力槽
    private final List<FocusEntry> slots = new ArrayList<>();

    /**
     * 添加注意力焦点
     * 如果槽位满了，替换掉最不紧急的条目
     */
    public void addFocus(FocusType type, Vec3 pos, float urgency, Object target) {
        long currentTick = System.currentTimeMillis();  // 简化实现：以毫秒时间戳代替 tick
        FocusEntry entry = new FocusEntry(type, pos, urgency, target, currentTick);

        if (slots.size() < MAX_SLOTS) {
            // 还有空位，直接添加
            slots.add(entry);
        } else {
            // 找到最不紧急的条目
            int minIdx = -1;
            // The strict less-than keeps the first of several equally low entries, and the later
            // strict greater-than means a tie never replaces: with four entries all at 1.0,
            // another 1.0 threat is dropped.
            float minUrgency = Float.MAX_VALUE;
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i).urgency < minUrgency) {
                    minUrgency = slots.get(i).urgency;
                    minIdx = i;
                }
            }

            // 如果新条目更紧急，替换
            if (minIdx >= 0 && urgency > minUrgency) {
                // Example: slots at 1.0, 1.0, 0.5, 0.4 and a new 1.0 threat overwrite index 3, and
                // the following sort gives 1.0, 1.0, 1.0, 0.5. List.sort is stable, so equal
                // urgencies keep their relative order.
                slots.set(minIdx, entry);
            }
        }

        // 按紧急度排序（降序）
        slots.sort((a, b) -> Float.compare(b.urgency, a.urgency));
    }

    /**
     * 获取优先级最高的焦点条目
     *
     * @param count 要获取的数量
     * @return 焦点条目列表
     */
    public List<FocusEntry> getTop(int count) {
        // A count above the slot count is clipped to it, but a negative count makes subList throw,
        // so callers must pass zero or more. The copy keeps callers from reordering the slots.
        int limit = Math.min(count, slots.size());
        return new ArrayList<>(slots.subList(0, limit));
    }

    /**
     * 是否还有空余的注意力槽
     */
    public boolean hasCapacity() {
        // While it is false, the scan offers only threats for replacement.
        return slots.size() < MAX_SLOTS;
    }

    /**
     * 获取所有焦点条目
     */
    public List<FocusEntry> getAll() {
        return new ArrayList<>(slots);
    }

    /**
     * 清空所有焦点
     */
    public void clear() {
        slots.clear();
    }
}
