package com.fenlerel.action;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * High-level action descriptors.
 * 
 * ActionIntent describes WHAT the agent wants to do, without specifying WHEN.
 * 
 * Each intent has an optional target (Vec3, BlockPos, LivingEntity, or typed object)
 * that provides the context for execution.
 */
public class ActionIntent {
    
    /** Action category */
    private final Type type;
    
    /** Target for targeted actions */
    private final Object target;
    
    /**
     * Each type is handled in ActionExecutor by its own case; types without a case only log a
     * warning there.
     */
    public enum Type {
        IDLE,           // Do nothing
        MOVE_FORWARD,
        MOVE_BACKWARD,
        MOVE_LEFT,
        MOVE_RIGHT,
        MOVE_TO_TARGET,
        LOOK_AT,
        ATTACK_ENTITY,
        USE_ITEM,
        BREAK_BLOCK,
        EAT,
        FLEE,
        EXPLORE,
        PLACE_BLOCK,    // Place a block at a position
        BUILD_PHASE,    // Execute build plan steps
        OFFER_ITEM,     // Offer an item to another agent
        ACCEPT_ITEM     // Accept a nearby offered item
    }
    
    /**
     * Private, so instances come only from the constants, the factory methods and withTarget.
     */
    private ActionIntent(Type type, Object target) {
        this.type = type;
        this.target = target;
    }
    
    // === Type-safe target accessors ===
    
    public Type getType() {
        return type;
    }
    
    /** Get the raw target object */
    public Object getTarget() {
        return target;
    }
    
    /** Get target cast to a specific type, or null if mismatch */
    @SuppressWarnings("unchecked")
    public <T> T getTarget(Class<T> clazz) {
        if (target == null) return null;
        // Exact class match is not required; any subtype instance is returned.
        if (clazz.isInstance(target)) return (T) target;
        return null;
    }
    
    /** Create a new intent of the same type but with a different target */
    public ActionIntent withTarget(Object newTarget) {
        // Returns a new intent and leaves this one unchanged, so the shared constants keep their
        // null target.
        return new ActionIntent(type, newTarget);
    }
    
    // === Equality and hashing ===
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActionIntent ai)) return false;
        if (this.type != ai.type) return false;
        // Compare targets by identity or equality
        if (this.target == ai.target) return true;
        if (this.target == null || ai.target == null) return false;
        // For LivingEntity targets, compare by UUID
        if (this.target instanceof LivingEntity le1 && ai.target instanceof LivingEntity le2) {
            // Two LivingEntity targets are equal when their m_20148_ values are equal, even if
            // they are different objects.
            return le1.m_20148_().equals(le2.m_20148_());
        }
        return Objects.equals(this.target, ai.target);
    }
    
    @Override
    public int hashCode() {
        int h = type.hashCode();
        if (target == null) return h;
        if (target instanceof LivingEntity le) {
            // Must stay in step with equals: LivingEntity targets hash by the same m_20148_ value
            // that equals compares.
            return 31 * h + le.m_20148_().hashCode();
        }
        // Other targets rely on their own equals/hashCode, so a Vec3 or BlockPos target keys
        // ActionField entries by value.
        return 31 * h + target.hashCode();
    }
    
    @Override
    public String toString() {
        return "ActionIntent[" + type + ", target=" + target + "]";
    }
    
    // === Static factory constants (singletons, target=null) ===
    
    /** Idle — do nothing */
    public static final ActionIntent IDLE = new ActionIntent(Type.IDLE, null);
    
    /** Move forward in facing direction */
    public static final ActionIntent MOVE_FORWARD = new ActionIntent(Type.MOVE_FORWARD, null);
    
    /** Move backward */
    public static final ActionIntent MOVE_BACKWARD = new ActionIntent(Type.MOVE_BACKWARD, null);
    
    /** Strafe left */
    public static final ActionIntent MOVE_LEFT = new ActionIntent(Type.MOVE_LEFT, null);
    
    /** Strafe right */
    public static final ActionIntent MOVE_RIGHT = new ActionIntent(Type.MOVE_RIGHT, null);
    
    /** Use held item (no target needed) */
    public static final ActionIntent USE_ITEM = new ActionIntent(Type.USE_ITEM, null);
    
    /** Explore — random wandering */
    public static final ActionIntent EXPLORE = new ActionIntent(Type.EXPLORE, null);
    
    /** Eat from inventory */
    public static final ActionIntent EAT = new ActionIntent(Type.EAT, null);
    
    /** Move to target (no target set) */
    public static final ActionIntent MOVE_TO_TARGET = new ActionIntent(Type.MOVE_TO_TARGET, null);
    
    /** Look at (no target set) */
    public static final ActionIntent LOOK_AT = new ActionIntent(Type.LOOK_AT, null);
    
    /** Attack (no target set) */
    public static final ActionIntent ATTACK_ENTITY = new ActionIntent(Type.ATTACK_ENTITY, null);
    
    /** Break block (no target set) */
    public static final ActionIntent BREAK_BLOCK = new ActionIntent(Type.BREAK_BLOCK, null);
    
    /** Flee (no target set) */
    public static final ActionIntent FLEE = new ActionIntent(Type.FLEE, null);
    
    /** Build phase — execute current build plan step */
    public static final ActionIntent BUILD_PHASE = new ActionIntent(Type.BUILD_PHASE, null);
    
    // === Target-carrying factory methods ===
    
    /** Move toward a specific position */
    public static ActionIntent moveTo(Vec3 target) {
        return new ActionIntent(Type.MOVE_TO_TARGET, target);
    }
    
    /** Move toward a block position */
    public static ActionIntent moveTo(BlockPos target) {
        // Stored as a Vec3, so the executor's getTarget(Vec3.class) finds it. It equals
        // moveTo(Vec3) for the same point.
        return new ActionIntent(Type.MOVE_TO_TARGET, Vec3.m_82512_(target));
    }
    
    /** Look at a specific position */
    public static ActionIntent lookAt(Vec3 target) {
        return new ActionIntent(Type.LOOK_AT, target);
    }
    
    /** Look at a block position */
    public static ActionIntent lookAt(BlockPos target) {
        // Converted to Vec3 for the same reason as moveTo(BlockPos).
        return new ActionIntent(Type.LOOK_AT, Vec3.m_82512_(target));
    }
    
    /** Attack a specific entity */
    public static ActionIntent attackEntity(LivingEntity target) {
        return new ActionIntent(Type.ATTACK_ENTITY, target);
    }
    
    /** Break block at position */
    public static ActionIntent breakBlock(BlockPos target) {
        // Kept as BlockPos, since the BREAK_BLOCK case in the executor asks for a BlockPos target.
        return new ActionIntent(Type.BREAK_BLOCK, target);
    }
    
    /** Flee from position */
    public static ActionIntent fleeFrom(Vec3 threatPos) {
        // The executor's FLEE case computes a direction away from the threat only for LivingEntity
        // targets. A Vec3 threat takes its random-direction path.
        return new ActionIntent(Type.FLEE, threatPos);
    }
    
    /** Flee from entity */
    public static ActionIntent fleeFrom(LivingEntity threat) {
        return new ActionIntent(Type.FLEE, threat);
    }
    
    // ===== Collaborative Building & Gifting =====
    
    /**
     * Target holder for PLACE_BLOCK action.
     * Pairs a target BlockPos with the Block type to place.
     */
    public record PlaceBlockTarget(BlockPos pos, Block blockType) {}
    
    /** Place a block at a specific position */
    public static ActionIntent placeBlock(BlockPos pos, Block blockType) {
        // The record's value equality makes two identical placements one ActionField key.
        return new ActionIntent(Type.PLACE_BLOCK, new PlaceBlockTarget(pos, blockType));
    }
    
    /**
     * Target holder for OFFER_ITEM action.
     * Pairs an offered ItemStack with a target LivingEntity.
     */
    public record OfferItemTarget(ItemStack stack, LivingEntity target) {}
    
    /** Offer an item to a specific entity */
    public static ActionIntent offerItem(ItemStack stack, LivingEntity target) {
        return new ActionIntent(Type.OFFER_ITEM, new OfferItemTarget(stack, target));
    }
    
    /** Accept a nearby offered item at the given position */
    public static ActionIntent acceptItem(Vec3 itemPos) {
        return new ActionIntent(Type.ACCEPT_ITEM, itemPos);
    }
}
