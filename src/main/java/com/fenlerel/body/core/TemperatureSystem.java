/*
 * Works out a perceived temperature in [-1, 1] for an entity each time update runs. It also keeps
 * a wetness level in [0, 1] that carries over between calls. The temperature starts from the biome
 * value, adds a day-cycle swing and an altitude term, then applies weather, lava, desert and
 * wetness adjustments before clamping. The risk getters, threshold getters and getStatus only read
 * the result of the latest update, so they return values based on 0 until update has run.
 */
package com.fenlerel.body.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class TemperatureSystem {

    private float perceivedTemperature = 0.0F;
    private float wetness = 0.0F;
    private float altitudeModifier = 0.0F;
    private boolean inLava = false;
    private boolean inWater = false;
    private boolean inSnow = false;
    private boolean inDesert = false;

    private static final float HYPOTHERMIA_THRESHOLD = -0.7F;
    private static final float HEATSTROKE_THRESHOLD = 0.7F;

    public void update(LivingEntity entity) {
        Level level = entity.m_9236_();
        BlockPos pos = entity.m_20183_();

        float biomeTemp = level.m_204166_(pos).m_203334_().m_47554_();
        // A biome value of 0.5 maps to 0; 2.0 gives 1.2 and 0.0 gives -0.4.
        float normalizedBiome = (biomeTemp - 0.5F) * 0.8F;

        // The time is wrapped into one 24000-tick cycle. A value of 6000 gives hour 6, sin(π/2)
        // and a +0.15 swing; 18000 gives -0.15.
        long dayTime = level.m_46468_() % 24000L;
        float hour = dayTime / 1000.0F;
        float dayNightMod = (float) (Math.sin((hour / 24.0F) * Math.PI * 2.0) * 0.15F);

        boolean isRaining = level.m_46758_(pos);
        boolean isThundering = level.m_46470_();

        float altitude = pos.m_123342_();
        // 64 gives 0, 320 gives +1.0 and 0 gives -0.25, so the value rises with height.
        altitudeModifier = (altitude - 64.0F) / 256.0F;

        inLava = entity.m_6060_();
        inWater = entity.m_20069_();
        inSnow = level.m_8055_(pos).m_60713_(Blocks.f_50125_);
        // Desert is judged only by a biome value above 1.5, not by which biome it is.
        inDesert = biomeTemp > 1.5F;

        perceivedTemperature = normalizedBiome + dayNightMod + altitudeModifier;

        if (isRaining) {
            perceivedTemperature -= 0.3F;
        }
        if (isThundering) {
            perceivedTemperature -= 0.1F;
        }
        // Lava overrides every term above, but the desert bonus and wetness are applied
        // afterwards; the clamp below keeps the result within 1.
        if (inLava) {
            perceivedTemperature = 1.0F;
        }
        if (inDesert) {
            perceivedTemperature += 0.2F;
        }

        // Wetness rises 0.02 per update and falls 0.005. Going from 0 to 1 takes 50 wet updates,
        // and drying from 1 takes 200.
        if (inWater || isRaining) {
            wetness = Math.min(1.0F, wetness + 0.02F);
        } else {
            wetness = Math.max(0.0F, wetness - 0.005F);
        }

        // Wetness only deepens cold that is already below zero; -0.4 with wetness 1.0 becomes
        // -0.6.
        if (perceivedTemperature < 0) {
            perceivedTemperature -= wetness * 0.2F;
        }

        perceivedTemperature = Math.max(-1.0F, Math.min(1.0F, perceivedTemperature));
    }

    public float getPerceivedTemperature() {
        return perceivedTemperature;
    }

    public float getDiscomfortLevel() {
        return Math.abs(perceivedTemperature);
    }

    public float getHypothermiaRisk() {
        if (perceivedTemperature > HYPOTHERMIA_THRESHOLD) {
            return 0.0F;
        }
        // Risk ramps from 0 at -0.7 to 1 at -1.0, so -0.85 gives 0.5. The heatstroke risk mirrors
        // this between 0.7 and 1.0.
        return Math.min(1.0F, (HYPOTHERMIA_THRESHOLD - perceivedTemperature) / 0.3F);
    }

    public float getHeatstrokeRisk() {
        if (perceivedTemperature < HEATSTROKE_THRESHOLD) {
            return 0.0F;
        }
        return Math.min(1.0F, (perceivedTemperature - HEATSTROKE_THRESHOLD) / 0.3F);
    }

    /**
     * This trips at -0.5, before hypothermia risk starts at -0.7; isOverheating likewise trips
     * before heatstroke risk.
     */
    public boolean isFreezing() {
        return perceivedTemperature < -0.5F;
    }

    public boolean isOverheating() {
        return perceivedTemperature > 0.5F;
    }

    /**
     * A new map is built on each call from the values of the last update.
     */
    public Map<String, Float> getStatus() {
        Map<String, Float> status = new HashMap<>();
        status.put("perceivedTemp", perceivedTemperature);
        status.put("discomfort", getDiscomfortLevel());
        status.put("hypothermiaRisk", getHypothermiaRisk());
        status.put("heatstrokeRisk", getHeatstrokeRisk());
        status.put("wetness", wetness);
        return status;
    }
}
