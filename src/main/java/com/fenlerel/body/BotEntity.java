/*
 * Server-side FakePlayer bot that turns requests into actions carried out in its own step. Setters
 * and trigger methods only record intent in fields. The overridden m_8119_ applies each pending
 * move, look, attack, item use, break and place once, in that order, clears it and then runs the
 * superclass step. Placement first needs InventorySystem.equipBlock to put the block in the main
 * hand, then clicks a neighbouring block's face. The bot also owns a Homeostasis and a
 * VisualMemory for other code to read.
 */
package com.fenlerel.body;

import com.mojang.authlib.GameProfile;
import com.fenlerel.body.core.Homeostasis;
import com.fenlerel.perception.VisualMemory;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

public class BotEntity extends FakePlayer {

    /**
     * Every instance shares this UUID and name, so each bot is built with the same GameProfile.
     */
    public static final UUID BOT_UUID = UUID.fromString("00000000-0000-0000-0000-000000000001");
    public static final String BOT_NAME = "SimpleAGI";

    /**
     * m_8119_ consumes and clears each pending-action field. Null, Vec3.f_82478_ for moveDelta, or
     * false for the flags means nothing is queued.
     */
    private Vec3 targetLook;
    private Vec3 moveDelta;
    private boolean shouldAttack;
    private boolean shouldUseItem;
    private BlockPos targetBreakPos;
    private BlockPos targetPlacePos;
    private Block targetPlaceBlockType;
    private final Homeostasis homeostasis;
    private final VisualMemory visualMemory = new VisualMemory();

    public BotEntity(ServerLevel level) {
        super(level, new GameProfile(BOT_UUID, BOT_NAME));
        this.f_8941_.m_143473_(GameType.SURVIVAL);

        this.targetLook = null;
        this.moveDelta = Vec3.f_82478_;
        this.shouldAttack = false;
        this.shouldUseItem = false;
        this.targetBreakPos = null;
        this.targetPlacePos = null;
        this.targetPlaceBlockType = null;

        this.homeostasis = new Homeostasis();
    }

    public static BotEntity spawn(ServerLevel level, BlockPos pos) {
        BotEntity bot = new BotEntity(level);
        // Offsets by 0.5 on the first and third axes, so BlockPos (10, 64, -3) becomes (10.5,
        // 64.0, -2.5).
        bot.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // The level refuses a second entity with the bot's fixed UUID; then no bot is spawned.
        return level.m_7967_(bot) ? bot : null;
    }

    @Override
    public void m_8119_() {
        // Each queued action is applied at most once and then reset, so a setter or trigger must
        // be called again for the action to repeat. All of them run before super.m_8119_().
        if (moveDelta != null && !moveDelta.equals(Vec3.f_82478_)) {
            this.m_20256_(moveDelta);
            moveDelta = Vec3.f_82478_;
        }

        if (targetLook != null) {
            lookAt(targetLook);
            targetLook = null;
        }

        if (shouldAttack) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            shouldAttack = false;
        }

        if (shouldUseItem) {
            ItemStack stack = this.m_21205_();
            if (!stack.m_41619_()) {
                stack.m_41682_(this.m_9236_(), this, InteractionHand.MAIN_HAND);
            }
            shouldUseItem = false;
        }

        if (targetBreakPos != null) {
            // Breaking happens only when m_46859_ returns false for the position. The request is
            // dropped either way.
            if (!this.m_9236_().m_46859_(targetBreakPos)) {
                this.m_9236_().m_46953_(targetBreakPos, true, this);
            }
            targetBreakPos = null;
        }

        if (targetPlacePos != null && targetPlaceBlockType != null) {
            placeBlockInternal();
            // Both fields are cleared only after placeBlockInternal has read them, and a failed
            // placement is not retried.
            targetPlacePos = null;
            targetPlaceBlockType = null;
        }

        super.m_8119_();
    }

    public void setTargetLook(Vec3 target) {
        this.targetLook = target;
    }

    public void setMoveDelta(Vec3 delta) {
        this.moveDelta = delta;
    }

    public void triggerAttack() {
        this.shouldAttack = true;
    }

    public void triggerUseItem() {
        this.shouldUseItem = true;
    }

    public void setTargetBreakPos(BlockPos pos) {
        this.targetBreakPos = pos;
    }

    public void placeBlockAt(BlockPos pos, Block block) {
        ItemStack handStack = this.m_21205_();
        // Reads as (held stack is this block's BlockItem) || equipBlock succeeds. If neither
        // holds, the request is discarded and nothing is queued.
        if (!handStack.m_41619_() && handStack.m_41720_() instanceof BlockItem bi && bi.m_40614_() == block
                || InventorySystem.equipBlock(this, block)) {
            this.targetPlacePos = pos;
            this.targetPlaceBlockType = block;
        }
    }

    public boolean hasBlock(Block block) {
        ItemStack handStack = this.m_21205_();
        // Checks the main-hand stack first, then every inventory slot, matching on
        // block.m_5456_(). It tests only for presence, unlike InventorySystem.countBlocks.
        if (!handStack.m_41619_() && handStack.m_41720_() == block.m_5456_()) {
            return true;
        }
        for (int i = 0; i < this.m_150109_().m_6643_(); i++) {
            ItemStack stack = this.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == block.m_5456_()) {
                return true;
            }
        }
        return false;
    }

    private void placeBlockInternal() {
        if (targetPlacePos == null || targetPlaceBlockType == null) return;
        // Proceeds only when m_46859_ is true for the target, the reverse of the break check. The
        // held item must still be this block's BlockItem, because the hand may have changed since
        // placeBlockAt queued the request.
        if (!this.m_9236_().m_46859_(targetPlacePos)) return;

        ItemStack stack = this.m_21205_();
        if (!(stack.m_41720_() instanceof BlockItem blockItem)
                || blockItem.m_40614_() != targetPlaceBlockType) {
            return;
        }

        // Click on a solid neighbour's face that points towards the target position
        for (Direction face : Direction.values()) {
            BlockPos clickedPos = targetPlacePos.m_121945_(face.m_122424_());
            // Skips neighbours for which m_46859_ is true. The hit point is the neighbour's
            // m_82512_ shifted by half of each of the face's three components.
            if (this.m_9236_().m_46859_(clickedPos)) continue;

            Vec3 hitLocation = Vec3.m_82512_(clickedPos)
                .m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5);
            BlockHitResult hitResult = new BlockHitResult(hitLocation, face, clickedPos, false);

            lookAt(Vec3.m_82512_(targetPlacePos));
            this.m_6674_(InteractionHand.MAIN_HAND);

            InteractionResult result = blockItem.m_6225_(
                new UseOnContext(this, InteractionHand.MAIN_HAND, hitResult));
            // Stops at the first face whose result passes m_19077_(). If every face fails, nothing
            // is placed.
            if (result.m_19077_()) {
                return;
            }
        }
    }

    public void equipBlock(Block block) {
        InventorySystem.equipBlock(this, block);
    }

    public Homeostasis getHomeostasis() {
        return homeostasis;
    }

    /** What the bot has seen, kept across perception scans. */
    public VisualMemory getVisualMemory() {
        return visualMemory;
    }

    private void lookAt(Vec3 target) {
        double dx = target.f_82479_ - this.m_20185_();
        double dy = target.f_82480_ - (this.m_20186_() + this.m_20192_());
        double dz = target.f_82481_ - this.m_20189_();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);

        // Angles are measured from eye height (m_20186_() + m_20192_()). With dx = 0 and dz = 1,
        // atan2 gives 90, so the yaw is 0. A target straight above gives a pitch of -90.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) -(Math.atan2(dy, horizontalDist) * (180.0 / Math.PI));

        this.m_146922_(yaw);
        this.m_146926_(pitch);
    }
}
