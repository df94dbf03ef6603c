/*
 * Keeps one entity's learned opinion of others as per-individual trust and per-species bias, both
 * held within -1 to 1. dispositionToward adds the two, a kinship bonus and player penalties from
 * the profile, then clamps the sum. rememberHelp and rememberHarm feed the maps, and decay shrinks
 * them toward zero.
 */
package com.fenlerel.social;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class SocialMemory {
    private final Map<UUID, Float> individualTrust = new HashMap<>();
    private final Map<EntityType<?>, Float> speciesBias = new HashMap<>();

    public float dispositionToward(Mob self, LivingEntity other, MobBehaviorProfile profile) {
        if (other == null) return 0.0F;

        // Example: trust 0.3 plus bias -0.1 plus 0.45 for a same-type packSocial profile gives
        // 0.65. A harassing profile facing a player instead loses 0.6.
        float score = individualTrust.getOrDefault(other.m_20148_(), 0.0F);
        score += speciesBias.getOrDefault(other.m_6095_(), 0.0F);

        if (other.m_6095_() == self.m_6095_()) {
            score += profile.packSocial() ? 0.45F : 0.2F;
        }

        if (other instanceof Player) {
            if (profile.harassesPlayers()) score -= 0.6F;
            if (profile.avoidsPlayers()) score -= 0.2F;
        }

        return clamp(score);
    }

    public void rememberHelp(LivingEntity entity, float amount) {
        if (entity == null) return;
        individualTrust.merge(entity.m_20148_(), amount, Float::sum);
        // Clamping after the merge keeps the stored value within -1 to 1, so repeated help
        // saturates at 1.
        individualTrust.put(entity.m_20148_(), clamp(individualTrust.get(entity.m_20148_())));
    }

    public void rememberHarm(LivingEntity entity, float amount) {
        if (entity == null) return;
        individualTrust.merge(entity.m_20148_(), -amount, Float::sum);
        individualTrust.put(entity.m_20148_(), clamp(individualTrust.get(entity.m_20148_())));
        // Harm also spreads a quarter of its amount to the whole species: harm of 0.8 lowers this
        // individual by 0.8 and the species bias by 0.2.
        speciesBias.merge(entity.m_6095_(), -amount * 0.25F, Float::sum);
        speciesBias.put(entity.m_6095_(), clamp(speciesBias.get(entity.m_6095_())));
    }

    public void decay() {
        // Species bias fades at half the per-call rate of individual trust (0.0005 against 0.001).
        individualTrust.replaceAll((id, value) -> value * 0.999F);
        speciesBias.replaceAll((type, value) -> value * 0.9995F);
    }

    private float clamp(float value) {
        return Math.max(-1.0F, Math.min(1.0F, value));
    }
}
