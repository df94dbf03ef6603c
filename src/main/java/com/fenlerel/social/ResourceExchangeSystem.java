package com.fenlerel.social;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Passive resource exchange system.
 *
 * When one mob has spare resources and another may benefit, the giver drops
 * an ItemEntity nearby; the receiver picks it up through the game's normal
 * dropped-item mechanic.
 *
 * Lifecycle
 * ----------
 * 1. {@link #tick()} expires stale offers and advances their timers.
 * 2. A mob that wants to share calls {@link #offer} — one item is taken from
 *    its stack and dropped slightly in front of it.
 * 3. A nearby mob calls {@link #findAcceptableOffer} to find an offer within
 *    range and can then path to the item entity.
 * 4. Once the item is picked up, {@link #confirmPickup} removes the offer.
 */
public class ResourceExchangeSystem {

    // ── Data record for each standing offer ────────────────────────────────

    public static class OfferRecord {
        public final UUID   offererId;
        public final UUID   itemEntityId;
        public final Vec3   position;
        public final ItemStack itemSnapshot;   // copy of what was dropped
        public int          ticksRemaining;    // counts down to auto-expiry
        public final UUID   targetId;          // or null for open offers

        OfferRecord(UUID offererId, UUID itemEntityId, Vec3 position, ItemStack snapshot, UUID targetId) {
            this.offererId    = offererId;
            this.itemEntityId = itemEntityId;
            this.position     = position;
            // The snapshot is copied here so later changes to the caller's stack leave the record
            // unchanged.
            this.itemSnapshot = snapshot.m_41777_();
            // Every offer starts with the full expiry budget; tick() counts it down.
            this.ticksRemaining = OFFER_EXPIRY_TICKS;
            this.targetId     = targetId;
        }

        public boolean isExpired() { return ticksRemaining <= 0; }
    }

    // ── Configuration ───────────────────────────────────────────────────────

    /** Ticks before an un-picked offer is auto-removed (~10 seconds at 20 TPS). */
    private static final int OFFER_EXPIRY_TICKS = 200;

    /** Pickup delay set on the dropped item entity. */
    private static final int PICKUP_DELAY_TICKS = 40;

    /** Active offers indexed by item-entity UUID. */
    private final Map<UUID, OfferRecord> activeOffers = new HashMap<>();

    // ── API ─────────────────────────────────────────────────────────────────

    /**
     * A mob drops one item slightly in front of itself as an informal
     * gift/barter. The drop is a real {@link ItemEntity} in the world so the
     * receiver picks it up via normal item pickup behaviour.
     *
     * @param offerer   the mob giving the item
     * @param stack     the ItemStack the giver wants to share (one item is
     *                  removed from it per offer)
     * @param targetId  specific target UUID (null = open to all)
     * @return the created offer record, or null if the stack is null or empty
     */
    public OfferRecord offer(Mob offerer, ItemStack stack, UUID targetId) {
        // Null or empty stacks create no offer and leave the world untouched.
        if (stack == null || stack.m_41619_()) return null;

        // Copy one unit before shrinking the source; reversing these lines would copy from an
        // already reduced stack, for example an empty one when the stack held a single item.
        ItemStack drop = stack.m_255036_(1);     // share 1 item unit
        // The caller's stack is mutated in place: a stack of 5 becomes 4.
        stack.m_41774_(1);

        // Drop the item slightly in front of the offerer
        Vec3 dropPos = offerer.m_20182_().m_82549_(
                offerer.m_20154_().m_82542_(1.2, 0.0, 1.2)
        );

        // Spawned half a block above the recorded drop position, while the offer keeps the
        // unraised position for range checks.
        ItemEntity itemEntity = new ItemEntity(offerer.m_9236_(),
                dropPos.f_82479_, dropPos.f_82480_ + 0.5, dropPos.f_82481_, drop);
        // The pickup delay of 40 ticks keeps the item from being collected at once.
        itemEntity.m_32010_(PICKUP_DELAY_TICKS);
        offerer.m_9236_().m_7967_(itemEntity);

        OfferRecord record = new OfferRecord(offerer.m_20148_(),
                itemEntity.m_20148_(), dropPos, drop, targetId);
        // Keyed by the item entity's UUID, which is the key confirmPickup and isActiveOffer
        // expect.
        activeOffers.put(itemEntity.m_20148_(), record);
        return record;
    }

    /**
     * Decrement all timers and remove expired offers.
     */
    public void tick() {
        // Timers are decremented and expired entries removed in a single pass, so an offer created
        // now survives exactly 200 calls to tick().
        activeOffers.entrySet().removeIf(e -> {
            e.getValue().ticksRemaining--;
            return e.getValue().isExpired();
        });
    }

    /**
     * Find the first open offer within {@code radius} blocks.
     * A mob using this should then path toward {@code offer.position}.
     *
     * @param receiver mob looking for an offer
     * @param radius   search radius in blocks
     * @return a matching offer or null
     */
    public OfferRecord findAcceptableOffer(Mob receiver, float radius) {
        Vec3 pos = receiver.m_20182_();
        // Distances are compared squared to avoid a square root: radius 4 gives 16.
        double radSq = (double) radius * radius;
        UUID recvId = receiver.m_20148_();

        // Map iteration order is unspecified, so "first" means any matching offer, not the nearest
        // or oldest.
        for (OfferRecord record : activeOffers.values()) {
            if (record.isExpired()) continue;

            // Target-based offers
            if (record.targetId != null && !record.targetId.equals(recvId)) continue;

            // Don't receive from yourself
            if (record.offererId.equals(recvId)) continue;

            if (record.position.m_82557_(pos) <= radSq) {
                return record;
            }
        }
        return null;
    }

    /**
     * Removing an unknown or already removed UUID does nothing.
     */
    public void confirmPickup(UUID itemEntityId) {
        activeOffers.remove(itemEntityId);
    }

    /** Check if an offer still exists (not picked up and not expired). */
    public boolean isActiveOffer(UUID itemEntityId) {
        OfferRecord r = activeOffers.get(itemEntityId);
        return r != null && !r.isExpired();
    }

    /** Get all active offers as an unmodifiable collection. */
    public Collection<OfferRecord> activeOffers() {
        // A read-only view backed by the live map; it changes as offers are added or expire, and
        // iterating while tick() runs can fail.
        return Collections.unmodifiableCollection(activeOffers.values());
    }

    public int activeOfferCount() { return activeOffers.size(); }
}
