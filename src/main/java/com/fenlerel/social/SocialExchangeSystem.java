/*
 * Lets two living entities share fear, calm and vocabulary according to a trust score. exchange()
 * computes trust with the species-only calculateTrust. It records danger packets for whichever
 * side is frightened and pushes feelings into the partner's FeelingsSystem. exchangeLanguage()
 * separately trades lexicon entries when the trust passed in is high enough. Because the
 * two-argument trust is only ever 0.5 or 0.2, exchange() has an effect only between entities of
 * the same type.
 */
package com.fenlerel.social;

import com.fenlerel.language.LanguageSystem;
import com.fenlerel.language.LexiconEntry;
import com.fenlerel.memory.MemorySystem;
import com.fenlerel.personality.FeelingsSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class SocialExchangeSystem {
    /**
     * Result of one exchange call; sender is the first argument and receiver the second, though
     * packets may describe either side.
     */
    public static class SocialExchange {
        public final LivingEntity sender;
        public final LivingEntity receiver;
        public final List<MemoryPacket> sharedMemories = new ArrayList<>();
        public final float trustLevel;

        public SocialExchange(LivingEntity sender, LivingEntity receiver, float trustLevel) {
            this.sender = sender;
            this.receiver = receiver;
            this.trustLevel = trustLevel;
        }
    }

    public static class MemoryPacket {
        public final String type;
        public final Vec3 location;
        public final float emotion;
        public final float intensity;
        public final long gameTick;

        public MemoryPacket(String type, Vec3 location, float emotion, float intensity, long gameTick) {
            this.type = type;
            this.location = location;
            this.emotion = emotion;
            this.intensity = intensity;
            this.gameTick = gameTick;
        }
    }

    /**
     * Example for two same-type entities: trust is 0.5, and a's fear of 0.8 adds a packet at a's
     * position and sends b fear of 0.8 × 0.5 × 0.5 = 0.2. Different types get trust 0.2, no
     * feelings change and the returned exchange stays empty.
     */
    public static SocialExchange exchange(LivingEntity a, LivingEntity b, FeelingsSystem aFeelings, FeelingsSystem bFeelings) {
        float trust = calculateTrust(a, b);
        SocialExchange exchange = new SocialExchange(a, b, trust);
        // This long is stamped as gameTick on every packet created by this call.
        long tick = a.m_9236_().m_46467_();

        // If trust is high enough, share danger
        if (trust > 0.3f) {
            if (aFeelings.getFear() > 0.5f) {
                exchange.sharedMemories.add(new MemoryPacket(MemorySystem.MemoryEvent.Type.DANGER.name(), a.m_20182_(), aFeelings.getFear(), 0.8f, tick));
                // b receives some of a's fear
                bFeelings.feel("fear", aFeelings.getFear() * trust * 0.5f);
            }
            // b's fear is read after b was just fed a's fear, so swapping these two blocks can
            // change the result.
            if (bFeelings.getFear() > 0.5f) {
                exchange.sharedMemories.add(new MemoryPacket(MemorySystem.MemoryEvent.Type.DANGER.name(), b.m_20182_(), bFeelings.getFear(), 0.8f, tick));
                // a receives some of b's fear
                aFeelings.feel("fear", bFeelings.getFear() * trust * 0.5f);
            }
        }

        // If trust is high, they can share peacefulness/calm
        if (trust >= 0.5f) {
            // Calm passes only at trust of at least 0.5, to a partner whose fear exceeds 0.3, at a
            // fixed 0.1.
            if (aFeelings.getPeacefulness() > 0.7f && bFeelings.getFear() > 0.3f) {
                bFeelings.feel("calm", 0.1f);
            }
            if (bFeelings.getPeacefulness() > 0.7f && aFeelings.getFear() > 0.3f) {
                aFeelings.feel("calm", 0.1f);
            }
        }

        return exchange;
    }

    public static float calculateTrust(LivingEntity a, LivingEntity b) {
        // Same species trust each other more
        if (a.m_6095_().equals(b.m_6095_())) {
            return 0.5f;
        }
        return 0.2f;
    }

    /**
     * Adds a fifth of b's bond strength from this attachment, capped at 1.0 but with no lower
     * bound. Same type with bond 1.0 gives 0.5 + 0.2 = 0.7.
     */
    public static float calculateTrust(LivingEntity a, LivingEntity b, AttachmentSystem attachment) {
        float base = calculateTrust(a, b);
        if (attachment == null) return base;
        
        // If they are bonded, increase trust
        float bondStrength = attachment.getBond(b.m_20148_());
        return Math.min(1.0f, base + (bondStrength * 0.2f));
    }

    public static void exchangeLanguage(LanguageSystem aLang, LanguageSystem bLang, float trust) {
        // With the bonded score, different types (0.2) pass this cut only with a bond of at least
        // 0.75. Same types (0.5) pass unless the bond is below -0.75.
        if (trust < 0.35f) return;
        if (aLang == null || bLang == null) return;
        if (aLang.getTier() == null || bLang.getTier() == null) return;

        // Get top shareable entries from Agent A
        List<LexiconEntry> aEntries = aLang.getShareableEntries(aLang.getTier().shareableWords);
        if (!aEntries.isEmpty()) {
            bLang.receiveShared(aEntries, trust);
        }

        // Get top shareable entries from Agent B
        List<LexiconEntry> bEntries = bLang.getShareableEntries(bLang.getTier().shareableWords);
        // b's entries are read after b has received a's, so the two directions are not symmetric.
        // Each side asks for as many entries as its own tier's shareableWords gives.
        if (!bEntries.isEmpty()) {
            aLang.receiveShared(bEntries, trust);
        }
    }
}
