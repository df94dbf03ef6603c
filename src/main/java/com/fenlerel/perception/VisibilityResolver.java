/*
 * Answers line-of-sight questions with block raycasts from the viewer's eye point that ignore
 * fluids. The point overload counts a ray as clear when it misses or stops within 0.5 blocks of
 * the target. The entity overload tries the target's eye point first and falls back to its centre
 * point, accepting only a full miss there. PerceptionSystem calls these for each candidate that
 * has already passed its distance and angle tests.
 */
package com.fenlerel.perception;

import com.fenlerel.body.BotEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 遮挡检测器
 *
 * 职责：
 * - 判断观察者是否能看到目标
 * - 使用 Minecraft 射线检测返回结果
 * - 考虑方块的遮挡
 */
public class VisibilityResolver {

    /**
     * 判断观察者是否能看到目标位置
     *
     * @param viewer 观察者（生物）
     * @param targetPos 目标位置
     * @return 是否可见
     */
    public static boolean isVisible(BotEntity viewer, Vec3 targetPos) {
        Vec3 eyePos = viewer.m_20299_(1.0f);

        // 使用 Minecraft 射线检测
        ClipContext context = new ClipContext(
            eyePos,
            targetPos,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            viewer
        );

        BlockHitResult result = viewer.m_9236_().m_45547_(context);

        // 检查是否有遮挡
        if (result.m_6662_() == HitResult.Type.MISS) {
            return true;  // 无遮挡，完全可见
        }

        // 检查遮挡点是否接近目标（可能部分可见）
        double distSq = result.m_82450_().m_82557_(targetPos);
        // Example: a hit 0.4 blocks from the target (0.16 squared) counts as visible, while one
        // 0.6 away (0.36) does not.
        return distSq < 0.25;  // 遮挡点距目标不足0.5格
    }

    /**
     * 判断观察者是否能看到目标实体
     *
     * @param viewer 观察者
     * @param target 目标实体
     * @return 是否可见
     */
    public static boolean isVisible(BotEntity viewer, Entity target) {
        // Null targets, and those for which m_213877_() is true, are rejected before any ray is
        // cast.
        if (target == null || target.m_213877_()) {
            return false;
        }

        Vec3 eyePos = viewer.m_20299_(1.0f);
        Vec3 targetEye = target.m_20299_(1.0f);  // 实体眼睛高度

        // 射线到目标眼睛位置
        ClipContext context = new ClipContext(
            eyePos,
            targetEye,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            viewer
        );

        BlockHitResult result = viewer.m_9236_().m_45547_(context);

        // 完全无遮挡
        if (result.m_6662_() == HitResult.Type.MISS) {
            return true;
        }

        // 如果眼睛位置被遮挡，尝试瞄准实体中心
        Vec3 targetCenter = target.m_20191_().m_82399_();
        // When the centre lies within about 0.03 blocks of the eye point (0.001 squared), a second
        // ray would repeat the first, so it is skipped.
        if (targetCenter.m_82557_(targetEye) < 0.001) {
            return false;  // 中心就是眼睛，已经被遮挡了
        }

        context = new ClipContext(
            eyePos,
            targetCenter,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            viewer
        );

        // Unlike the point overload, this fallback has no near-target tolerance: any block hit
        // means not visible.
        result = viewer.m_9236_().m_45547_(context);

        // 瞄准中心无遮挡 = 可见
        return result.m_6662_() == HitResult.Type.MISS;
    }
}
