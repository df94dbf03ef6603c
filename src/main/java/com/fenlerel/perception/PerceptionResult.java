/*
 * Container that PerceptionSystem.scan fills in one pass. The lists start empty and scan appends
 * to them, while bot, bodyState, raycastTarget, visibilityRange and visualMemory are overwritten.
 * Every field is public and mutable, so any holder of a result can change it.
 */
package com.fenlerel.perception;

import com.fenlerel.body.BotEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 感知结果包，包含感知系统的所有扫描结果
 */
public class PerceptionResult {
    public BotEntity bot;
    public List<LivingEntity> visibleEntities = new ArrayList<>();
    public List<LivingEntity> peripheralEntities = new ArrayList<>();  // 周边视觉实体（弱感知）
    public List<ItemEntity> nearbyItems = new ArrayList<>();
    public List<BlockPos> visibleBlocks = new ArrayList<>();
    public BodyState bodyState;
    public HitResult raycastTarget;

    // === 动态视觉系统字段 ===
    public VisualMemory visualMemory = new VisualMemory();
    /**
     * scan hands in the bot's own visual memory, which lasts across scans; the focus is new for
     * each result.
     */
    public AttentionFocus attentionFocus = new AttentionFocus();
    /**
     * Equals DynamicVisibility.BASE_CONE_RANGE until scan replaces it with the adjusted range.
     */
    public float visibilityRange = 64.0f;

    // 向后兼容的字段
    @Deprecated
    public List<LivingEntity> nearbyEntities = new ArrayList<>();  // = visibleEntities
    /**
     * scan fills this and nearbyEntities with addAll at the end of the pass, so they are separate
     * lists from visibleBlocks and visibleEntities, and later edits to one don't show in the
     * other.
     */
    @Deprecated
    public List<BlockPos> nearbyBlocks = new ArrayList<>();

    /**
     * 身体状态信息
     */
    public static class BodyState {
        public float health;
        public float maxHealth;
        public int hunger;
        public List<ItemStack> inventory;
        public Vec3 position;
        public boolean onGround;
    }
}
