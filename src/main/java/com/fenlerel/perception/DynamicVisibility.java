/*
 * Derives the bot's viewing distance by starting from 64 blocks and multiplying in one factor for
 * each environmental check that holds. The peripheral distance is then derived by scaling 16
 * blocks by the same ratio. The five checks are independent, so several factors can stack in one
 * call.
 */
package com.fenlerel.perception;

import com.fenlerel.body.BotEntity;

import net.minecraft.world.level.Level;

/**
 * 动态可视范围计算器
 *
 * 职责：
 * - 根据环境修正可视范围（夜晚、下雨、洞穴、水下等）
 * - 提供有效的中央视觉和周边视觉范围
 */
public class DynamicVisibility {

    // 基础可视范围
    public static final float BASE_CONE_RANGE = 64.0f;      // 中央视觉基础范围（方块）
    public static final float BASE_PERIPHERAL_RANGE = 16.0f; // 周边视觉基础范围

    // 视角
    public static final float BASE_CONE_ANGLE = 90.0f;      // 中央视觉角度
    public static final float BASE_PERIPHERAL_ANGLE = 90.0f; // 周边视觉（左右各45度）

    // 环境修正因子
    private static final float NIGHT_MODIFIER = 0.6f;       // 夜晚减少40%
    private static final float RAIN_MODIFIER = 0.8f;        // 雨天减少20%
    private static final float CAVE_MODIFIER = 0.7f;        // 洞穴减少30%
    private static final float WATER_MODIFIER = 0.5f;       // 水中减少50%
    private static final float FOG_MODIFIER = 0.75f;        // 雾减少25%

    /**
     * 获取修正后的可视范围
     *
     * @param bot 生物实例
     * @return 可视范围（方块）
     */
    public static float getVisibilityRange(BotEntity bot) {
        Level level = bot.m_9236_();
        float range = BASE_CONE_RANGE;

        // === 环境修正 ===

        // 1. 时间修正（夜晚）
        if (!level.m_46461_()) {
            range *= NIGHT_MODIFIER;
        }

        // 2. 天气修正（所在位置下雨）
        if (level.m_46758_(bot.m_20183_())) {
            range *= RAIN_MODIFIER;
        }

        // 3. 位置修正（洞穴/天空）
        if (!level.m_45527_(bot.m_20183_()) && bot.m_20186_() < 60) {
            range *= CAVE_MODIFIER;
        }

        // 4. 水下修正
        if (bot.m_20069_()) {
            range *= WATER_MODIFIER;
        }

        // 5. 雾气修正（雷暴或强降雨视为雾气）
        if (level.m_46470_() || level.m_46722_(1.0f) > 0.8f) {
            range *= FOG_MODIFIER;
        }

        // With every factor applied the product is 64 × 0.6 × 0.8 × 0.7 × 0.5 × 0.75 ≈ 8.06, so
        // with these constants the 4-block floor is never reached.
        return Math.max(range, 4.0f); // 最低4格
    }

    /**
     * 获取修正后的周边视觉范围
     *
     * @param bot 生物实例
     * @return 周边视觉范围
     */
    public static float getPeripheralRange(BotEntity bot) {
        float ratio = getVisibilityRange(bot) / BASE_CONE_RANGE;
        // Peripheral range tracks the main range proportionally. With only the night factor the
        // main range is 38.4, the ratio 0.6, and the result 9.6 blocks; at the 4-block floor it
        // would be 1 block.
        return BASE_PERIPHERAL_RANGE * ratio;
    }
}
