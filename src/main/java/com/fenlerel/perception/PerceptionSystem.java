/*
 * Builds a perception result for one bot in a fixed order: adjusted range, memory decay, central
 * cone, peripheral band, items, blocks, body state and a short ray. The central and peripheral
 * passes share the result's AttentionFocus, and because central runs first its entries claim slots
 * before peripheral ones. Line-of-sight tests go through VisibilityResolver and ranges through
 * DynamicVisibility. The older radius-based scanners remain as standalone helpers that apply no
 * angle or occlusion tests.
 */
package com.fenlerel.perception;

import com.fenlerel.body.BotEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 感知系统：收集 Entity、Item、Block 等信息
 * 提供感知扫描功能，不做决策
 */
public class PerceptionSystem {

    /**
     * 扫描指定范围内的所有实体
     */
    @Deprecated
    public static List<LivingEntity> scanEntities(BotEntity bot, double radius) {
        List<LivingEntity> entities = new ArrayList<>();
        for (Entity entity : bot.m_9236_().m_45933_(bot,
                bot.m_20191_().m_82400_(radius))) {
            if (entity instanceof LivingEntity living && entity != bot) {
                entities.add(living);
            }
        }
        return entities;
    }

    @Deprecated
    public static List<LivingEntity> scanEntities(BotEntity bot) {
        return scanEntities(bot, 32.0);  // 默认32格范围
    }

    /**
     * 扫描指定范围内的掉落物
     */
    @Deprecated
    public static List<ItemEntity> scanItems(BotEntity bot, double radius) {
        List<ItemEntity> items = new ArrayList<>();
        for (Entity entity : bot.m_9236_().m_45933_(bot,
                bot.m_20191_().m_82400_(radius))) {
            if (entity instanceof ItemEntity item && entity != bot) {
                items.add(item);
            }
        }
        return items;
    }

    @Deprecated
    public static List<ItemEntity> scanItems(BotEntity bot) {
        return scanItems(bot, 32.0);  // 默认32格范围
    }

    /**
     * 扫描周围方块（指定半径）
     */
    @Deprecated
    public static List<BlockPos> scanBlocks(BotEntity bot, int radius) {
        List<BlockPos> blocks = new ArrayList<>();
        BlockPos center = bot.m_20183_();
        // Visits (2r+1)^3 positions; the default radius 5 gives 11 × 11 × 11 = 1331 block lookups
        // per call.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    if (!bot.m_9236_().m_8055_(pos).m_60795_()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        return blocks;
    }

    @Deprecated
    public static List<BlockPos> scanBlocks(BotEntity bot) {
        return scanBlocks(bot, 5);  // 默认5格范围
    }

    /**
     * 执行完整的感知扫描
     * 基于动态可视范围系统
     */
    public static PerceptionResult scan(BotEntity bot) {
        // Inside this class the name PerceptionResult resolves to the nested subclass declared at
        // the bottom, so scan creates and returns that subclass, which still fits wherever the
        // top-level type is expected.
        PerceptionResult result = new PerceptionResult();
        result.bot = bot;
        // Decay runs before the central pass, so an expired memory is dropped and, if the entity
        // is still in view, re-added with freshly computed importance. An unexpired one keeps its
        // first importance, since remember only refreshes position and tick.
        result.visualMemory = bot.getVisualMemory();

        // === 计算动态可视范围 ===
        float effectiveRange = DynamicVisibility.getVisibilityRange(bot);
        result.visibilityRange = effectiveRange;

        // === 衰减视觉记忆 ===
        result.visualMemory.decay(bot.f_19797_);

        // === 清空注意力焦点 ===
        result.attentionFocus.clear();

        // === 中央视觉扫描 ===
        scanCentralVision(bot, result, effectiveRange);

        // === 周边视觉扫描 ===
        scanPeripheralVision(bot, result);

        // 扫描可视范围内的掉落物
        scanVisibleItems(bot, result, effectiveRange);

        // 扫描可视范围内的方块
        scanVisibleBlocks(bot, result, effectiveRange);

        // 扫描身体状态
        result.bodyState = getBodyState(bot);

        // 执行射线检测
        result.raycastTarget = raycast(bot);

        // 向后兼容：填充旧字段
        result.nearbyEntities.addAll(result.visibleEntities);
        result.nearbyBlocks.addAll(result.visibleBlocks);

        return result;
    }

    /**
     * 中央视觉扫描（90°锥形）
     */
    private static void scanCentralVision(BotEntity bot, PerceptionResult result, float range) {
        float halfCone = 45.0f;
        Vec3 botPos = bot.m_20182_();
        Vec3 look = bot.m_20154_().m_82541_();

        // 获取所有附近的实体
        List<LivingEntity> allNearby = new ArrayList<>();
        for (Entity e : bot.m_9236_().m_45933_(bot, bot.m_20191_().m_82400_(range))) {
            if (e instanceof LivingEntity living && e != bot) {
                allNearby.add(living);
            }
        }

        for (LivingEntity entity : allNearby) {
            // Distances are compared squared against range * range, which avoids a square root.
            Vec3 toEntity = entity.m_20182_().m_82546_(botPos);

            // 距离检测
            if (toEntity.m_82556_() > range * range) continue;

            // 角度检测（角度无效时同样视为不可见）
            double angle = Math.toDegrees(Math.acos(toEntity.m_82541_().m_82526_(look)));
            // Written as a negated test so that a NaN angle, which acos returns when rounding
            // pushes the dot product past ±1, is rejected too.
            if (!(angle <= halfCone)) continue;

            // 视线遮挡检测
            if (!VisibilityResolver.isVisible(bot, entity)) continue;

            // 有效可见
            result.visibleEntities.add(entity);

            // 更新视觉记忆
            float importance = calculateImportance(bot, entity);
            // Memory and attention are updated in the same loop, so they only ever receive
            // entities that passed the distance, angle and occlusion tests.
            result.visualMemory.remember(entity, importance, bot.f_19797_);

            // 填充注意力焦点
            populateAttention(bot, result, entity);
        }
    }

    /**
     * 周边视觉扫描（中央锥形之外的扇形，弱感知）
     */
    private static void scanPeripheralVision(BotEntity bot, PerceptionResult result) {
        float halfCone = 45.0f;  // 中央视觉半角
        // The band covers angles strictly above 45° up to 90°, so it never overlaps the central
        // cone; an entity at exactly 45° belongs to the centre only.
        float peripheralHalf = halfCone + 45.0f;  // 周边视觉总半角
        float peripheralRange = DynamicVisibility.getPeripheralRange(bot);
        Vec3 botPos = bot.m_20182_();
        Vec3 look = bot.m_20154_().m_82541_();

        for (Entity e : bot.m_9236_().m_45933_(bot, bot.m_20191_().m_82400_(peripheralRange))) {
            if (!(e instanceof LivingEntity entity) || e == bot) continue;

            Vec3 toEntity = entity.m_20182_().m_82546_(botPos);

            // 距离检测
            if (toEntity.m_82556_() > peripheralRange * peripheralRange) continue;

            // 角度检测（必须在周边扇形内，排除中央锥形）
            double angle = Math.toDegrees(Math.acos(toEntity.m_82541_().m_82526_(look)));
            // A NaN angle fails both comparisons and is skipped.
            if (angle > halfCone && angle <= peripheralHalf) {
                // 只检测移动目标
                if (isMoving(entity)) {
                    // 遮挡检测
                    if (VisibilityResolver.isVisible(bot, entity)) {
                        result.peripheralEntities.add(entity);

                        // 添加到注意力焦点
                        if (result.attentionFocus.hasCapacity()) {
                            // Peripheral movement gets urgency 0.5, above the 0.4 that the central
                            // pass gives non-threats, so after sorting it ranks ahead of them; it
                            // is only offered while a slot is free.
                            result.attentionFocus.addFocus(
                                AttentionFocus.FocusType.MOVEMENT,
                                entity.m_20182_(),
                                0.5f,
                                entity
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * 扫描可视范围内的掉落物
     */
    private static void scanVisibleItems(BotEntity bot, PerceptionResult result, float range) {
        for (Entity e : bot.m_9236_().m_45933_(bot, bot.m_20191_().m_82400_(range))) {
            if (e instanceof ItemEntity item) {
                // Items use the same 45° cone but the point overload of isVisible, which also
                // accepts a blocked ray that stops within 0.5 blocks of the item.
                Vec3 toItem = item.m_20182_().m_82546_(bot.m_20182_());

                // 距离检测
                if (toItem.m_82556_() > range * range) continue;

                // 角度检测
                double angle = Math.toDegrees(Math.acos(toItem.m_82541_().m_82526_(bot.m_20154_().m_82541_())));
                if (!(angle <= 45)) continue;

                // 遮挡检测
                if (VisibilityResolver.isVisible(bot, item.m_20182_())) {
                    result.nearbyItems.add(item);
                }
            }
        }
    }

    /**
     * 扫描可视范围内的方块
     */
    private static void scanVisibleBlocks(BotEntity bot, PerceptionResult result, float range) {
        // The radius is capped at 16 and truncated, and only three layers above and below are
        // scanned. At full range that is 33 × 7 × 33 = 7623 positions, and each non-air one inside
        // the range and cone costs a ray.
        int radius = (int) Math.min(range, 16.0f);  // 最多扫描16格半径
        BlockPos center = bot.m_20183_();
        Vec3 look = bot.m_20154_().m_82541_();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);

                    // 跳过空气方块
                    if (bot.m_9236_().m_8055_(pos).m_60795_()) continue;

                    // 距离检测
                    Vec3 toBlock = Vec3.m_82512_(pos).m_82546_(bot.m_20182_());
                    // This mostly trims box corners when the range is small. For example, range
                    // 10.75 gives radius 10, and a corner about 14.5 blocks away is dropped; at
                    // range 64 the box never reaches past it.
                    if (toBlock.m_82556_() > range * range) continue;

                    // 角度检测
                    double angle = Math.toDegrees(Math.acos(toBlock.m_82541_().m_82526_(look)));
                    if (!(angle <= 45)) continue;

                    // 遮挡检测
                    if (VisibilityResolver.isVisible(bot, Vec3.m_82512_(pos))) {
                        result.visibleBlocks.add(pos);
                    }
                }
            }
        }
    }

    /**
     * 计算实体的重要性
     */
    private static float calculateImportance(BotEntity bot, LivingEntity entity) {
        float importance = 0.3f;  // 基础重要性

        // 距离因素
        double dist = bot.m_20270_(entity);
        // Example: at distance 16 a non-targeting entity scores 0.3 + 0.5 = 0.8, and at 32 or more
        // only the base 0.3 remains. A mob whose m_5448_() is the bot adds 0.5, and the total is
        // capped at 1.0.
        importance += (float) Math.max(0, (32 - dist) / 32);

        // 敌对因素
        if (entity instanceof Mob mob && mob.m_5448_() == bot) {
            importance += 0.5f;  // 正在攻击我的生物
        }

        return Math.min(importance, 1.0f);
    }

    /**
     * 检查实体是否在移动
     */
    private static boolean isMoving(LivingEntity entity) {
        Vec3 vel = entity.m_20184_();
        // A squared length above 0.001 means a velocity length above about 0.0316.
        return vel.m_82556_() > 0.001;
    }

    /**
     * 根据实体类型填充注意力焦点
     */
    private static void populateAttention(BotEntity bot, PerceptionResult result, LivingEntity entity) {
        boolean isHostile = false;

        // 检查是否是敌对生物
        if (entity instanceof Mob mob && mob.m_5448_() == bot) {
            isHostile = true;
        }

        float urgency;
        AttentionFocus.FocusType type;

        // Proximity alone makes a threat: any living entity under 8 by m_20270_ gets urgency 1.0
        // whatever its kind. Every other entity is typed MOVEMENT, even one that isn't moving.
        if (isHostile || bot.m_20270_(entity) < 8) {
            type = AttentionFocus.FocusType.THREAT;
            urgency = 1.0f;
        } else {
            // A full focus list only takes a threat, which replaces its least urgent entry.
            if (!result.attentionFocus.hasCapacity()) return;
            type = AttentionFocus.FocusType.MOVEMENT;
            urgency = 0.4f;
        }

        // Threats are offered even when the slots are full. addFocus then overwrites only a
        // strictly less urgent entry, so once four 1.0 entries are held, further threats are
        // dropped.
        result.attentionFocus.addFocus(type, entity.m_20182_(), urgency, entity);
    }

    /**
     * 返回当前身体状态
     */
    public static PerceptionResult.BodyState getBodyState(BotEntity bot) {
        PerceptionResult.BodyState state = new PerceptionResult.BodyState();
        state.health = bot.m_21223_();
        state.maxHealth = bot.m_21233_();
        state.hunger = bot.m_36324_().m_38702_();
        state.inventory = new ArrayList<>(bot.m_150109_().f_35974_);
        state.position = bot.m_20182_();
        state.onGround = bot.m_20096_();

        // 尝试从稳态系统获取实时状态
        if (bot.getHomeostasis() != null) {
            com.fenlerel.body.core.BodyState liveBody = bot.getHomeostasis().getCurrentState();
            state.health = liveBody.getCurrentHealth();
            // Health and hunger are taken from homeostasis when present; hunger is scaled by 20
            // and truncated, so 0.75 gives 15 and 0.99 gives 19. maxHealth, inventory, position
            // and onGround keep the values read above.
            state.hunger = (int) (liveBody.getHunger() * 20);
        }

        return state;
    }

    /**
     * 射线检测：返回视线方向的碰撞结果
     */
    public static HitResult raycast(BotEntity bot, double reach) {
        Vec3 eyePos = bot.m_20299_(1.0f);
        Vec3 lookVec = bot.m_20252_(1.0f);
        // The end point is the eye point moved reach blocks along lookVec, so the default ray
        // stops at 5 blocks. OUTLINE and Fluid.NONE make it test block outlines and pass through
        // fluids.
        Vec3 end = eyePos.m_82520_(lookVec.f_82479_ * reach, lookVec.f_82480_ * reach, lookVec.f_82481_ * reach);

        ClipContext context = new ClipContext(
            eyePos, end,
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.NONE,
            bot
        );

        return bot.m_9236_().m_45547_(context);
    }

    public static HitResult raycast(BotEntity bot) {
        return raycast(bot, 5.0);  // 默认5格范围
    }

    // 静态内部类，向后兼容
    public static class PerceptionResult extends com.fenlerel.perception.PerceptionResult {}
    /**
     * This BodyState is a separate subclass; getBodyState does not create it, because
     * PerceptionResult.BodyState there names the class inherited from the top-level result.
     */
    @Deprecated
    public static class BodyState extends com.fenlerel.perception.PerceptionResult.BodyState {}
}
