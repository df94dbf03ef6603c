package com.fenlerel.personality;

import com.fenlerel.body.core.BodyState;

import java.util.HashMap;
import java.util.Map;

/**
 * Emotional/feeling state — richer than raw emotions.
 * Feelings are updated from body state and can be associated with places.
 */
public class FeelingsSystem {

    // Core feelings
    private float comfort;      // -1 (suffering) to 1 (content)
    private float fear;         // 0 to 1
    private float safety;       // 0 to 1 (inverse of fear but learned separately)
    private float loneliness;   // 0 to 1
    private float confidence;   // 0 to 1
    private float grief;        // 0 to 1 (decays slowly after loss)
    private float peacefulness; // 0 to 1 (grows while calm and safe)

    // Place-based feelings (place_id:feeling → value)
    private final Map<String, Float> placeFeelings = new HashMap<>();

    public FeelingsSystem() {
        this.comfort = 0.5f;
        this.fear = 0.0f;
        this.safety = 0.5f;
        this.loneliness = 0.0f;
        this.confidence = 0.5f;
        this.grief = 0.0f;
        this.peacefulness = 0.5f;
    }

    /**
     * Update feelings from body state per tick.
     */
    public void tick(BodyState body) {
        // Fear from danger
        if (body.getHealthRatio() < 0.3f || body.getSafety() < 0.3f) {
            // Danger raises fear twice as fast as safety lowers it: 0.02 per tick here against
            // 0.01 in the calm branch, and health between 0.3 and 0.8 with no danger changes
            // neither.
            fear = Math.min(1.0f, fear + 0.02f);
            safety = Math.max(0.0f, safety - 0.02f);
        } else if (body.getHealthRatio() > 0.8f && body.getSafety() > 0.7f) {
            fear = Math.max(0.0f, fear - 0.01f);
            safety = Math.min(1.0f, safety + 0.01f);
        }

        // Comfort from needs met
        if (body.getHunger() > 0.6f && body.getPain() < 0.2f) {
            // Comfort rises at half the rate it falls, so a steady mix of met and unmet needs
            // drifts it down.
            comfort = Math.min(1.0f, comfort + 0.01f);
        } else if (body.getHunger() < 0.3f || body.getPain() > 0.5f) {
            comfort = Math.max(-1.0f, comfort - 0.02f);
        }

        // Thirst distress (more severe below 0.3)
        float hydration = body.getHydration();
        if (hydration < 0.3f) {
            // Stacks on the needs penalty above and grows with how far hydration is below 0.3,
            // e.g. hydration 0.1 costs (0.3 - 0.1) * 0.8 = 0.16 per tick.
            comfort = Math.max(-1.0f, comfort - (0.3f - hydration) * 0.8f);
        }

        // Peacefulness from low stress and safety
        if (body.getStress() < 0.3f && safety > 0.7f) {
            // Reads safety after this tick's update above, so a danger tick can block the rise in
            // the same call.
            peacefulness = Math.min(1.0f, peacefulness + 0.005f);
        } else if (body.getStress() > 0.6f) {
            peacefulness = Math.max(0.0f, peacefulness - 0.02f);
        }

        // Loneliness eases while feeling safe
        if (safety > 0.5f) {
            // Loneliness never rises here; it only grows through feel or addLoneliness.
            loneliness = Math.max(0.0f, loneliness - 0.005f);
        }

        // Grief decays slowly
        grief = Math.max(0.0f, grief - 0.001f);

        // Confidence from health and lack of fear
        if (body.getHealthRatio() > 0.8f && fear < 0.2f) {
            // Uses fear as updated earlier in this tick, so order of these blocks matters.
            confidence = Math.min(1.0f, confidence + 0.005f);
        } else if (fear > 0.7f || body.getHealthRatio() < 0.3f) {
            confidence = Math.max(0.0f, confidence - 0.02f);
        }
    }

    /**
     * Apply a feeling change.
     */
    public void feel(String feeling, float amount) {
        // Unknown names are ignored. Only some cases clamp both ends: a negative amount for fear,
        // grief, loneliness or confidence can push those below 0, and a negative amount for calm,
        // attachment or despair can push the value above 1.
        switch (feeling.toLowerCase()) {
            case "fear" -> fear = Math.min(1.0f, fear + amount);
            case "calm" -> {
                fear = Math.max(0.0f, fear - amount);
                peacefulness = Math.min(1.0f, peacefulness + amount * 0.5f);
            }
            case "peacefulness" -> peacefulness = Math.min(1.0f, Math.max(0.0f, peacefulness + amount));
            case "comfort" -> comfort = Math.min(1.0f, Math.max(-1.0f, comfort + amount));
            case "grief" -> grief = Math.min(1.0f, grief + amount);
            case "loneliness" -> loneliness = Math.min(1.0f, loneliness + amount);
            case "attachment" -> loneliness = Math.max(0.0f, loneliness - amount);
            case "confidence" -> confidence = Math.min(1.0f, confidence + amount);
            case "despair" -> confidence = Math.max(0.0f, confidence - amount);
        }
    }

    /**
     * Associate a feeling with a place.
     */
    public void associatePlace(String placeId, String feeling, float amount) {
        // Keys join place and feeling with a colon, so a placeId containing a colon can collide
        // with another pair.
        String key = placeId + ":" + feeling;
        float current = placeFeelings.getOrDefault(key, 0.0f);
        // Place feelings are held in -1 to 1, unlike most core feelings.
        placeFeelings.put(key, Math.min(1.0f, Math.max(-1.0f, current + amount)));
    }

    /**
     * Get feeling associated with a place.
     */
    public float getPlaceFeeling(String placeId, String feeling) {
        return placeFeelings.getOrDefault(placeId + ":" + feeling, 0.0f);
    }

    /**
     * Decay place feelings slowly (0.1% per tick).
     */
    public void decayPlaceFeelings() {
        // Multiplicative decay never reaches zero on its own, so entries under 0.001 in magnitude
        // are removed to keep the map bounded. A value of 1.0 takes roughly 6900 calls to drop
        // below that.
        placeFeelings.replaceAll((k, v) -> v * 0.999f);
        placeFeelings.entrySet().removeIf(e -> Math.abs(e.getValue()) < 0.001f);
    }

    /**
     * Increase loneliness when no allies are nearby.
     */
    public void addLoneliness(float delta) {
        // No lower clamp, so a negative delta can drive loneliness below 0.
        loneliness = Math.min(1.0f, loneliness + delta);
    }

    // ---- Getters ----
    public float getComfort() { return comfort; }
    public float getFear() { return fear; }
    public float getSafety() { return safety; }
    public float getLoneliness() { return loneliness; }
    public float getConfidence() { return confidence; }
    public float getGrief() { return grief; }
    public float getPeacefulness() { return peacefulness; }
}
